/*
 * Submits a new password for a phone number whose code was already obtained. The "tel" and "code"
 * extras come in through the launching intent. The button handler checks that both trimmed
 * password fields are filled and equal, and tijiao posts them to modify_pwd. A status of "1" opens
 * ActivityPhoneLogin and closes this screen; otherwise the server's info text or a network error
 * is shown.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class TiJiaoMimaActivity extends BaseActivity{
	private EditText pwd,pwd2;
	private Button btn_tijiao;
	private String tel,code;
	private String spwd,spwd2;
	
	
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_tijiao_mima);
		setTitle("修改密码");
		// aq and pd are inherited fields and must be set here before tijiao uses them.
		aq = new AQuery(this);
		pd = new AppProgressDialog(this);
        pd.setCancelable(false);
		Bundle extras = getIntent().getExtras();
		tel = extras.getString("tel");
		code = extras.getString("code");
		pwd = (EditText)findViewById(R.id.xiugai_password);
		pwd2 = (EditText)findViewById(R.id.xiugai_password2);
		btn_tijiao = (Button)findViewById(R.id.bt_xiugai);
	}

	@Override
	public void regUIEvent() {
		btn_tijiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Kept in fields because tijiao reads spwd afterwards; the trimmed value is what
				// gets posted.
				spwd = pwd.getText().toString().trim();
				spwd2 = pwd2.getText().toString().trim();
				if (!spwd.equals("")&&!spwd2.equals("")) {
					if (!spwd.equals(spwd2)) {
						Toast.makeText(getApplicationContext(), "亲，密码要一致哦!", Toast.LENGTH_LONG).show();
					}else {
						tijiao();
					}
				}else {
					Toast.makeText(getApplicationContext(), "亲，信息要填完整哦!", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	private void tijiao() {
		pd.setMessage("正在修改密码！");
		pd.show();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", tel);
		params.put("password", spwd);
		params.put("code", code);
		params.put("type", "1");
		// With a params map, AQuery posts phone, password, code and type=1 as form fields.
		String url = StringUtils.urlString() + "modify_pwd";
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				if (json != null) {

					try {
						// Dismissed before parsing, so a missing status or info key cannot leave
						// the dialog showing.
						pd.dismiss();
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(TiJiaoMimaActivity.this, ActivityPhoneLogin.class);
							startActivity(i);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
							System.out.println("json" + json);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		
				} else {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "网络错误，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

}
