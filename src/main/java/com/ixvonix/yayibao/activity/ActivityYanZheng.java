/*
 * Handles the SMS verification step. The caller passes a phone number and a server-issued time
 * token, the user types the received code, and the server checks the code together with that
 * token. A successful check forwards phone and code to the password screen or the registration
 * screen, depending on whether the launching intent carried a flag extra, and then closes this
 * screen. Tapping the countdown label restarts the timer and requests a new SMS, whose response
 * replaces the stored time token used by the next check.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.CountDownUtils;
import com.valdalio.test.utils.StringUtils;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class ActivityYanZheng extends BaseActivity {

	private Button btn_yanzheng;
	private EditText et_yanzheng;
	private TextView tv_time;
	private AQuery aq;
	private String code = "";
	private String tel = "";
	/**
	 * Token from the server that ties a code to the SMS that carried it; it starts from the intent
	 * and is overwritten by getNum when a new SMS is sent.
	 */
	private String time = "";
	private Intent intent;
	private ProgressDialog pd;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {

		setContentView(R.layout.activity_register_yanzheng_step);
		setTitle("验证码");
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		et_yanzheng = (EditText) findViewById(R.id.register_yanzhengma);
		tv_time = (TextView) findViewById(R.id.yanzheng_shuttime);

		tel = this.getIntent().getExtras().getString("tel");
		time = this.getIntent().getExtras().getString("time");

		// Starts a 60-second countdown on tv_time that ticks every 500 ms.
		new CountDownUtils(60000L, 500L, tv_time, null, null).start();
		pd = new AppProgressDialog(this);
		pd.setCancelable(false);
		aq = new AQuery(this);
	}

	@Override
	public void regUIEvent() {
		tv_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CountDownUtils(60000L, 500L, tv_time, null, null).start();
				getNum();
			}
		});
		btn_yanzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				code = et_yanzheng.getText().toString().trim();
				// Only emptiness is checked locally; whether the code is right is decided by the
				// server in checkCode.
				if (!code.equals("")) {// 验证码由服务器核对
					pd.setMessage("正在验证……");
					// The dialog is not cancelable, so every branch of the callback dismisses it.
					pd.show();
					checkCode();
				} else {
					Toast.makeText(getApplicationContext(), "验证码输入错误,请重新输入！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void checkCode() {
		// The check sends both the typed code and the time token from the most recent SMS request.
		String url = StringUtils.urlString() + "validate?time=" + time
				+ "&code=" + code;
		System.out.println("url" + url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.e("info", json.toString());
					try {
						// Status is compared as a trimmed string, so a numeric 1 and the string
						// "1" both count as success.
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT)
									.show();
							// Any flag extra selects the TiJiaoMimaActivity path; without one the
							// user continues to RegiterStepActivity.
							if (ActivityYanZheng.this.getIntent().getExtras()
									.getString("flag") != null) {
								intent = new Intent(ActivityYanZheng.this,
										TiJiaoMimaActivity.class);
							} else {
								intent = new Intent(ActivityYanZheng.this,
										RegiterStepActivity.class);
							}
							intent.putExtra("tel", tel);
							intent.putExtra("code", code);
							startActivity(intent);
							pd.dismiss();
							// Finishing removes this screen from the back stack, so Back from the
							// next step does not return to code entry.
							finish();
						} else {
							System.out.println("status"
									+ json.getString("status"));
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
					}
				} else {
					// A null json means the request or its parsing failed, which is reported as a
					// network error.
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "网络错误，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取短信
	 */
	private void getNum() {
		// The response's data.shijian becomes the new time token for later checks.
		String url = StringUtils.urlString() + "smsmobile?phone=" + tel
				+ "&type=1";
		System.out.println("url" + url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						if (json.getString("status").trim().equals("1")) {
							Toast.makeText(getApplicationContext(),
									"已向你的手机发送验证码,请注意查看", Toast.LENGTH_SHORT).show();
							JSONObject data = json.getJSONObject("data");
							// The token changes only when this callback runs, so a code submitted
							// before then is checked against the previous token.
							time = data.getString("shijian");
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
