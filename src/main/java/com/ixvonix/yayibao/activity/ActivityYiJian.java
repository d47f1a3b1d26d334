/*
 * Feedback form that checks name, phone and message text locally and then posts them to the
 * server's suggestion endpoint. commit takes a View, like a click handler, and calls UpData only
 * after every check passes. The server's info text is shown for either status.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityYiJian extends BaseActivity {
	
	private String name="";
	private String phone="";
	private String content="";
	private EditText et_name;
	private EditText et_phone;
	private EditText et_content;
	
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_yijian);
		setTitle("意见反馈");
		// aq and pd are inherited fields; they are created here before UpData uses them.
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
		pd.setCancelable(false);
		et_name = (EditText) findViewById(R.id.yijian_name);
		et_phone = (EditText) findViewById(R.id.yijian_phone);
		et_content = (EditText) findViewById(R.id.yijian_content);
	}

	@Override
	public void regUIEvent() {

	}
	
	/**
	 * Checks run in the order name, phone, phone format, content and stop at the first failure, so
	 * one tap shows at most one message.
	 */
	public void commit(View v) {
		name = et_name.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		content = et_content.getText().toString().trim();

		if (name.equals("") || name==null) {
			Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (phone.equals("") || phone==null) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Besides being non-empty, the phone must pass StringUtils.isMobileNO.
		if (!StringUtils.isMobileNO(phone)) {
			Toast.makeText(getApplicationContext(), "请输入合法手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.equals("") || content==null) {
			Toast.makeText(getApplicationContext(), "请输入意见内容", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Reached only when all four checks pass.
		UpData();
	}
	
	private void UpData(){
		pd.setMessage("正在提交意见");
		pd.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("name", name);
		params.put("content", content);
		String url = StringUtils.urlString1() + "new/suggestion?";
		// Passing a params map makes AQuery send these values as POST form fields.
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Dismissed first so the dialog closes even when json is null or parsing throws.
				pd.dismiss();
				if (json != null) {
					try {
						Log.e("url", url);
						Log.e("info", json.toString());
						// Both branches show the server's info text; the status only separates the
						// branches.
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(), json.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), json.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
