/*
 * Signs a user in by phone number and password, then sets up chat and push for that account. Saved
 * credentials refill the fields, and the intent extra "reg" equal to "1" starts login at once. The
 * server's login endpoint gets the credentials and the stored location. On status "1" the user
 * details are saved to the "UserInfo" preferences. The chat account is then registered or logged
 * in, the push alias is set to the uid, and the home screen opens. A push alias that times out is
 * retried through handler after 60 seconds.
 */
package com.ixvonix.yayibao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.util.PreferenceUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.easemob.EMCallBack;
import com.easemob.chat.ApplicationContext;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.db.UserDao;
import com.easemob.chat.domain.User;
import com.easemob.util.EMLog;
import com.example.jpushdemo.ExampleUtil;
import com.valdalio.test.utils.StringUtils;
import com.valdalio.test.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActivityPhoneLogin extends BaseActivity {
	private EditText phone_num, phone_pwd;
	private String phnum, phpwd;
	private SharedPreferences shared;
	private SharedPreferences shared2;
	/**
	 * Message code used both for the first alias request and for the delayed retry; the alias
	 * string travels in msg.obj.
	 */
	private final int SET_ALIAS = 0x111;
	@Override
	public void undateUI(Message msg) {

	}

	/**
	 * Calls JPushInterface.setAliasAndTags with no tags for each SET_ALIAS message, reporting to
	 * mAliasCallback.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SET_ALIAS:
				JPushInterface.setAliasAndTags(ActivityPhoneLogin.this,
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void initUI() {

		setContentView(R.layout.activity_login_phone);
		setTitle("登录");
		phone_num = (EditText) findViewById(R.id.login_phone_num);
		phone_pwd = (EditText) findViewById(R.id.login_phone_pwd);
		// Fields are filled from the values PreferenceUtil stored after the last successful login.
		phone_num.setText(PreferenceUtil.getStringValue(
				getApplicationContext(), "phone"));
		phone_pwd.setText(PreferenceUtil.getStringValue(
				getApplicationContext(), "password"));
		if (getIntent().getStringExtra("reg") != null && getIntent().getStringExtra("reg").equals("1")) {
			 login();
		}
	}

	@Override
	public void regUIEvent() {

	}

	/**
	 * Click handler shared by the forgot-password, register and login views, chosen by view id.
	 */
	public void phclick(View v) {
		switch (v.getId()) {
		case R.id.login_phone_wangji:
			startActivity(new Intent(getApplicationContext(), XiuGaiMimaActivity.class));
			break;
		case R.id.login_phone_reg:
			startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			break;
		case R.id.login_phone_login:
			login();
			break;
		}
	}
	
	/**
	 * Checks that both fields are filled before any request; the first empty one gets focus.
	 */
	private void login() {
		if (TextUtil.StringIsNull(TextUtil.getEditTextString(phone_num))) {
			showToatWithShort("请输入您的手机号码");
			phone_num.requestFocus();
		} else if (TextUtil.StringIsNull(TextUtil.getEditTextString(phone_pwd))) {
			showToatWithShort("请输入您的密码");
			phone_pwd.requestFocus();
		} else {
			loginAccount();
		}
	}

	/**
	 * Sends phone, password and the lng/lat values stored under "location", posting to the base
	 * URL plus "login".
	 */
	private void loginAccount() {
		Map<String, String> params = new HashMap<String, String>();
		phnum = TextUtil.getEditTextString(phone_num);
		phpwd = TextUtil.getEditTextString(phone_pwd);
		params.put("phone", phnum);
		params.put("password", phpwd);
		params.put("lng", spf_Get("location", "lng"));
		params.put("lat", spf_Get("location", "lat"));
		String url = StringUtils.urlString() + "login";
		System.out.println("url" + url);
		showProgressDialog("正在登录……", true);
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The progress dialog closes first, so a null response just ends silently with no
				// message.
				dimissProgressDialog();
				if (json != null) {
					try {
						pd.dismiss();
						System.out.println("status" + json.getString("status"));
						// Only status "1" counts as success; anything else shows the server's
						// "info" text.
						if (json.getString("status").equals("1")) {
							showToatWithShort("登录成功！");
							PreferenceUtil.setStringValue(
									getApplicationContext(), "phone",
									TextUtil.getEditTextString(phone_num));
							PreferenceUtil.setStringValue(getApplicationContext(),
		                             "password", TextUtil.getEditTextString(phone_pwd));
							JSONObject userInfo = json.getJSONObject("info");
							// Each user field is committed separately into "UserInfo";
							// getUsershare("uid") below depends on the uid stored here.
							shared = getSharedPreferences("UserInfo",
									Context.MODE_PRIVATE);
							shared.edit()
									.putString("name", userInfo.optString("name"))
									.commit();
							shared.edit()
									.putString("sign", userInfo.optString("sign"))
									.commit();
							shared.edit()
									.putString("uid", userInfo.optString("uid"))
									.commit();
							shared.edit()
									.putString("nickname", userInfo.optString("nickname"))
									.commit();
							// Nickname is also kept in PreferenceUtil because the chat
							// registration and login read it from there.
							PreferenceUtil.setStringValue(getApplicationContext(), "nickname", userInfo.optString("nickname"));
							shared.edit()
									.putString("sex", userInfo.optString("sex"))
									.commit();
							shared.edit()
									.putString("phone", userInfo.optString("phone"))
									.commit();
							shared.edit()
									.putString("image", userInfo.optString("image"))
									.commit();
							shared.edit()
									.putString("background",
											userInfo.optString("background")).commit();

							shared.edit()
									.putString("session_id",
											userInfo.optString("session_id"))
									.commit();

							shared2 = getSharedPreferences("UserImage",
									MODE_PRIVATE);
							// Clears the cached background and icon image paths kept for the
							// previous user.
							shared2.edit().putString("path_bag", "").commit();
							shared2.edit().putString("path_ico", "").commit();
							// Uses the phone number saved just above.
							loginIM();
							init(getUsershare("uid"));
							Intent intent = new Intent(
									getApplicationContext(), ActivityShouYe.class);
							startActivity(intent);
							finish();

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

	@Override
	public void back(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityShouYe.class));
	}

	/**
	 * Back opens the home screen but the event is still passed on, so the default back handling
	 * also runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(getApplicationContext(),
					ActivityShouYe.class));

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The chat username is the saved phone number followed by "u"; all accounts share the same
	 * fixed password.
	 */
	public void loginIM() {
		reg(PreferenceUtil.getStringValue(context, "phone") + "u",
				"IM_PASSWORD_PLACEHOLDER");
	}

	/**
	 * Creates the chat account on a background thread, doing UI work through runOnUiThread. On
	 * success it logs in. An error message containing "conflict" or "(405)" is taken to mean the
	 * account exists, so it logs in anyway. A network error or any other failure only shows a
	 * toast.
	 */
	public void reg(final String username, final String password) {// 环信注册
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						EMChatManager.getInstance().createAccountOnServer(
								username, password);
						runOnUiThread(new Runnable() {
							public void run() {

								ApplicationContext.getInstance().setUserName(
										username);

								ApplicationContext.currentUserNick = PreferenceUtil
										.getStringValue(context, "nickname");
								Log.e("name", username);
								login(username, password);

							}
						});

					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (e != null && e.getMessage() != null) {
									String errorMsg = e.getMessage();
									if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
										showToatWithShort("网络异常，请检查网络！");
									} else if (errorMsg.indexOf("conflict") != -1) {
										login(username, password);
									} else if (errorMsg.indexOf("(405)") != -1) {
										login(username, password);
									} else {
										showToatWithShort("IM注册失败: " + e.getMessage());
									}
								} else {
									showToatWithShort("IM注册失败,未知异常 "
											+ e.getMessage());
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Logs into chat asynchronously and records the username and password in ApplicationContext on
	 * success. The contact list is rebuilt from the server's usernames plus two fixed entries,
	 * "item_new_friends" and "item_groups". That list is kept in memory and saved through UserDao,
	 * and groups are fetched. A failure there is only printed, so the nickname update still runs.
	 */
	public void login(final String username, final String password) {// 环信登陆
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			ApplicationContext.currentUserNick = PreferenceUtil.getStringValue(context, "nickname");
			EMChatManager.getInstance().login(username, password,
					new EMCallBack() {

						@Override
						public void onSuccess() {

							ApplicationContext.getInstance().setUserName(
									username);

							ApplicationContext.getInstance().setPassword(password);
							try {

								List<String> usernames = EMContactManager
										.getInstance().getContactUserNames();
								Map<String, User> userlist = new HashMap<String, User>();
								for (String contactName : usernames) {
									User user = new User();
									user.setUsername(contactName);
									userlist.put(contactName, user);
								}
								// 添加user"申请与通知"
								User newFriends = new User();
								newFriends.setUsername("item_new_friends");
								newFriends.setNick("申请与通知");
								newFriends.setHeader("");
								userlist.put(
										"item_new_friends",
										newFriends);
								User groupUser = new User();
								groupUser
										.setUsername("item_groups");
								groupUser.setNick("群聊");
								groupUser.setHeader("");
								userlist.put("item_groups", groupUser);

								// 存入内存
								ApplicationContext.getInstance().setContactList(userlist);
								// 存入db
								UserDao dao = new UserDao(
										ActivityPhoneLogin.this);
								List<User> users = new ArrayList<User>(
										userlist.values());
								dao.saveContactList(users);

								// 获取群聊列表
								EMGroupManager.getInstance()
										.getGroupsFromServer();
							} catch (Exception e) {
								e.printStackTrace();

							}

							// Pushes the nickname read from PreferenceUtil to the chat server;
							// failure is only logged.
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											ApplicationContext.currentUserNick);
							if (!updatenick) {
								EMLog.e("LoginActivity",
										"update current user nick fail");
							}

							runOnUiThread(new Runnable() {
								public void run() {
								}
							});

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {

							runOnUiThread(new Runnable() {
								public void run() {
									showToatWithShort("IM登录失败: " + message);
								}
							});

						}
					});
		}
	}
	/**
	 * Code 0 means the alias was set; 6002 resends the same alias after 60000 ms; any other code
	 * is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			Log.e("Tag", code + alias);
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e("Tag", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e("Tag", logs);
				// 延迟 60 秒来调用 Handler 设置别名
				handler.sendMessageDelayed(handler.obtainMessage(SET_ALIAS,
						alias), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("Tag", logs);
			}
		}

	};
	/**
	 * Initialises push before queuing the alias message, so the handler's call runs after init.
	 */
	private void init(String uid) {
		JPushInterface.init(this);
		handler.sendMessage(handler.obtainMessage(SET_ALIAS, uid));
	}
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	
	/**
	 * Listens for MESSAGE_RECEIVED_ACTION at priority 1000; the receiver is kept in
	 * mMessageReceiver.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Reacts only to MESSAGE_RECEIVED_ACTION, reading the message and extras strings; extras are
	 * added only when ExampleUtil.isEmpty says they are not empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}
}
