/*
 * Finishes registering the phone number passed in as the "tel" extra by collecting a nickname, a
 * password typed twice and a sex choice, then posting them to the register endpoint. The radio
 * listener keeps sex current, and the button handler calls checkRegister only when all three text
 * fields are non-blank and the passwords match. On status "1" the phone and password are saved
 * through PreferenceUtil and ActivityPhoneLogin opens with reg set to "1". Otherwise the server's
 * info text or a network error is shown.
 */
package com.ixvonix.yayibao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.util.PreferenceUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegiterStepActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_pass;
	private EditText et_pass2;
	private Button bt_ok;
	private RadioGroup radioGroup;
	private RadioButton woman;
	/**
	 * The value "1" matches man being checked in initLayout, and only the woman button switches it
	 * to "0".
	 */
	private String sex = "1";
	private RadioButton man;
	private String code = "";
	private String tel = "";
	private AQuery aq;
	private ProgressDialog pd;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_register);
		setTitle("用户注册信息填写");
		aq = new AQuery(this);
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		Bundle extras = getIntent().getExtras();
		// getExtras() is null if the starting intent had no extras, so this screen must always be
		// launched with "tel".
		tel = extras.getString("tel");
		initLayout();
		initController();
		initData();
		pd.dismiss();

	}

	@Override
	public void regUIEvent() {

	}

	private void initLayout() {
		et_name = (EditText) findViewById(R.id.register_username);
		et_pass = (EditText) findViewById(R.id.register_password);
		et_pass2 = (EditText) findViewById(R.id.register_password2);
		bt_ok = (Button) findViewById(R.id.bt_register);
		radioGroup = (RadioGroup) findViewById(R.id.reg_sex_group);
		man = (RadioButton) findViewById(R.id.reg_sex_man);
		man.setChecked(true);
		woman = (RadioButton) findViewById(R.id.reg_sex_woman);

	}

	private void initController() {
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, including -1 when the group is cleared, yields "1".
				if (R.id.reg_sex_woman == checkedId) {
					sex = "0";
					man.setChecked(false);
				} else {
					sex = "1";
				}
			}
		});

		bt_ok.setOnClickListener(new OnClickListener() {// 注册

			// Registration starts only when the name and both passwords are non-blank after
			// trimming and the trimmed passwords are equal. A mismatch gets its own toast, and
			// every other gap gets the incomplete-info toast.
			@Override
			public void onClick(View v) {
				// 必填项不能为空
				if (!et_name.getText().toString().trim().equals("")) {
					if (!et_pass.getText().toString().trim().equals("")
							&& !et_pass2.getText().toString().trim()
									.equals("")) {
						if (et_pass.getText().toString().trim()
								.equals(et_pass2.getText().toString().trim())) {
							checkRegister();
						} else {
							Toast.makeText(getApplicationContext(),
									"密码不一致，请输入相同的密码", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请完整登录信息",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The name is blank on this side and each inner test also requires a non-blank
					// name, so these paths always end in the incomplete-info toast.
					if (!et_pass.getText().toString().trim().equals("")) {
						if (!et_name.getText().toString().trim().equals("")
								&& !et_pass2.getText().toString().trim()
										.equals("")) {

							checkRegister();

						} else {
							Toast.makeText(getApplicationContext(), "请完整登录信息",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						if (!et_pass2.getText().toString().trim().equals("")) {
							if (!et_name.getText().toString().trim().equals("")
									&& !et_pass.getText().toString().trim()
											.equals("")) {
								checkRegister();
							} else {
								Toast.makeText(getApplicationContext(), "请完整登录信息",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "请完整登录信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	private void initData() {

	}

	@Override
	public void back(View v) {
		finish();
	}

	// 注册
	private void checkRegister() {
		pd.setMessage("正在注册");
		pd.show();
		final Map<String, String> params = new HashMap<String, String>();
		// Name and password are sent untrimmed, although the checks above compared trimmed text.
		final String name = et_name.getText().toString();
		final String pwd = et_pass.getText().toString();
		params.put("phone", tel);
		params.put("password", pwd);
		params.put("nickname", name);
		params.put("sex", sex);
		String url = StringUtils.urlString() + "register";
		// Passing a params map makes AQuery send a POST with these four form fields.
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {

					try {
						// The dialog is dismissed first so it closes even when reading status or
						// info throws.
						pd.dismiss();
						Log.e("info", json.toString());
						if (json.getString("status").trim().equals("1")) {
							PreferenceUtil.setStringValue(
									RegiterStepActivity.this, "phone", tel);
							PreferenceUtil.setStringValue(
									RegiterStepActivity.this, "password", pwd);
							Toast.makeText(getApplicationContext(), "注册成功",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(RegiterStepActivity.this,
									ActivityPhoneLogin.class);
							// The reg=1 extra goes to the login screen only on this
							// successful-registration path.
							i.putExtra("reg", "1");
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
