/*
 * Starts the password-change flow by asking the server to text a verification code to the entered
 * phone number. It then hands the server's mobile and shijian values to ActivityYanZheng along
 * with a flag extra. The click handler shows the non-cancelable dialog and calls getNum, and every
 * callback path dismisses that dialog.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import org.json.JSONObject;

public class XiuGaiMimaActivity extends BaseActivity {
	private Button btRegister;
	private EditText etUser;
	private ProgressDialog pd;
	private Context context;
	private AQuery aq;
	private String tel;
	private String time;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_email_step);
		btRegister = (Button) findViewById(R.id.bt_register);
		etUser = (EditText) findViewById(R.id.register_phone_num);
		setTitle("修改密码");
		context = getApplicationContext();
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		aq = new AQuery(this);
	}

	@Override
	public void regUIEvent() {
		btRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; unlike RegisterActivity, no
				// StringUtils.isMobileNO test runs, so any non-blank text is sent.
				if (etUser.getText().toString().trim().length() == 0) {
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					pd.setMessage("正在发送验证码……");
					pd.show();
					getNum();
					// 将手机号码传给验证界面
				}
			}
		});
	}

	@Override
	public void back(View v) {
		finish();

	}

	private void getNum() {
		String phone = etUser.getText().toString().trim();
		// The number goes in a mobile query parameter, where RegisterActivity's request uses
		// phone.
		String url = StringUtils.urlString() + "smsmobile?mobile=" + phone
				+ "&type=1";
		System.out.println("url" + url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {

					try {
						// Status is compared as trimmed text, so "1" with surrounding spaces still
						// counts as success.
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(),
									"已向你的手机发送验证码,请注意查看", Toast.LENGTH_SHORT)
									.show();
							// 解析数据：验证码留在服务器，由验证界面连同输入一起提交
							JSONObject data = json.getJSONObject("data");
							tel = data.getString("mobile");
							time = data.getString("shijian");
							Intent intent = new Intent(XiuGaiMimaActivity.this,
									ActivityYanZheng.class);
							intent.putExtra("tel", tel);
							intent.putExtra("time", time);
							// This extra is the only difference from the intent RegisterActivity
							// builds, which carries just tel and time.
							intent.putExtra("flag", "flag");
							startActivity(intent);
							finish();
							pd.dismiss();
						} else {

							System.out.println("status" + json.getString("info"));
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
							pd.dismiss();
						}
					} catch (Exception e) {
						// A missing data, mobile or shijian key lands here, so the dialog closes
						// but no message is shown and the screen stays open.
						e.printStackTrace();
						pd.dismiss();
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
