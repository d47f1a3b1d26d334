/*
 * Collects a written review of the doctor, one of the hospital and a star rating for the record
 * whose id arrives as the "rid" extra. On submit it validates the input, then sends everything in
 * the query string to doctor/post_evaluation through AQuery. It closes the screen when the reply's
 * status is "1" and otherwise shows the reply's "info".
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityMyPingJia extends BaseActivity {

	private RatingBar bar_type;
	private EditText pingjia_content;
	private EditText pingjia_hos_editview;
	private Button button;
	private String pj_content, pj_type, pj_yy_content;
	private String rid;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_pingjia);
		setTitle("我的评价");
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd.setCancelable(false);
		// Identifies the record being reviewed and is appended to the request URL without
		// encoding.
		rid = getIntent().getStringExtra("rid");
		pingjia_content = (EditText) findViewById(R.id.pingjia_doc_editview);
		pingjia_hos_editview = (EditText) findViewById(R.id.pingjia_hos_editview);
		bar_type = (RatingBar) findViewById(R.id.pingjia_ratingBar);
		button = (Button) findViewById(R.id.pingjia_commit);
	}

	@Override
	public void regUIEvent() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pj_content = pingjia_content.getText().toString().trim();
				pj_yy_content = pingjia_hos_editview.getText().toString()
						.trim();
				// The float rating becomes text, e.g. 3.5 stars gives "3.5" and an untouched bar
				// gives "0.0", the value the rating check below rejects.
				pj_type = bar_type.getRating() + "";
				if (pj_content.equals("")) {
					Toast.makeText(getApplicationContext(), "亲，你还没评价医生哟！",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only warns; the submit still goes ahead with an empty hospital review.
					if (pj_yy_content.equals("")) {
						showToatWithShort("亲，你还没评价医院哟！");
					}
					if (pj_type.equals(0.0 + "")) {
						Toast.makeText(getApplicationContext(),
								"亲，你还没给评价等级哟，最低为一星！", Toast.LENGTH_SHORT).show();
					} else {
						commit();
					}
				}
			}
		});
	}

	private void commit() {
		pd.setMessage("正在提交评论");
		pd.show();
		Map<String, String> params = new HashMap<String, String>();
		// Every value travels in the query string: the two free-text fields go through encode,
		// while rid, uid and the rating are appended as they are, and the params map stays empty.
		String url = StringUtils.urlString1() + "doctor/post_evaluation?rid="
				+ rid + "&uid=" + getUsershare("session_id") + "&d_evaluation="
				+ encode(pj_content) + "&evaluation=" + encode(pj_yy_content) + "&type="
				+ pj_type;
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					pd.dismiss();
					// When no JSON came back, only the dialog is closed; status "1" closes the
					// screen, any other status shows the server's "info".
					if (json != null) {
						Log.e("info", json.toString());
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(), "评论成功！",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
							System.out.println("json" + json);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 对用户输入的查询参数进行URL编码
	 */
	private static String encode(String value) {
		// Java always supports UTF-8, so the fallback is not reached in practice; for example "好
		// 医生" becomes "%E5%A5%BD+%E5%8C%BB%E7%94%9F", with the space turned into "+".
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
