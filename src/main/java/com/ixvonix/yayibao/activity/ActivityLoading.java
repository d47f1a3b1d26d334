/*
 * Splash screen that fades its layout in and waits three seconds. It then registers a stored
 * non-empty session id as the JPush alias, opens ActivityShouYe and finishes. The delayed message
 * 1 posted in regUIEvent, handled by myHandler, is the shown path off this screen. yanzheng
 * performs a server status check that either opens the home screen or ends the process.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixvonix.yayibao.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Set;

import org.json.JSONObject;

public class ActivityLoading extends BaseActivity {
	private LinearLayout layout;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {

	}

	@Override
	public void regUIEvent() {
		setContentView(R.layout.activity_loading);
		layout = getLinearLayout(R.id.loading_line);
		// Fades from 30% to full opacity over 2000 ms. The 3000 ms delay below leaves about one
		// second at full opacity before the screen moves on.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);
		layout.startAnimation(animation);
		myHandler.sendEmptyMessageDelayed(1, 3000);
	}

	public void yanzheng() {
		String url = "http://app-status.example:88/index.php/home/index/app_status";
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object != null) {
					try {
						// Status 1 continues to ActivityShouYe. Any other status shows a long
						// toast and calls System.exit(0). A null response or a parse exception
						// leaves the screen as it is.
						if (object.getString("status").equals("1")) {
					startActivity(new Intent(ActivityLoading.this,
							ActivityShouYe.class));
					finish();
						} else{
							showToatWithLong("验证失败！");
							System.exit(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
		});

	}

	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity, and message 1 is handled on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 设置别名
				if (getUsershare("session_id") != null
						&& !getUsershare("session_id").equals("")) {
					// Runs only when a non-empty session_id is stored. The alias callback reports
					// through short toasts: code 0 reports success, and each listed 600x code gets
					// its own message.
					JPushInterface.init(getApplicationContext());
					JPushInterface.setAlias(ActivityLoading.this,
							getUsershare("session_id"), new TagAliasCallback() {
								@Override
								public void gotResult(int code, String message,
										Set<String> tags) {
									if (code == 0) {
										showToatWithShort("初始化成功!");
									} else if (code == 6001) {
										showToatWithShort("无效的设置，tag/alias 不应参数都为 null");
									} else if (code == 6002) {
										showToatWithShort("设置超时");
									} else if (code == 6003) {
										showToatWithShort("设alias 字符串不合法有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。超时");
									} else if (code == 6004) {
										showToatWithShort("alias超长。最多 40个字节");
									} else if (code == 6005) {
										showToatWithShort("某一个 tag 字符串不合法");
									} else if (code == 6006) {
										showToatWithShort("某一个 tag 超长。一个 tag 最多 40个字节");
									} else if (code == 6007) {
										showToatWithShort("tags 数量超出限制。最多 100个");
									} else if (code == 6011) {
										showToatWithShort("10s内设置tag或alias大于3次");
									} else {
										showToatWithShort("初始化失败!" + message);
									}
								}

							});
				}
				// Navigation does not wait for the alias callback. It runs straight after setAlias
				// is called, and also when no session id is stored.
				startActivity(new Intent(ActivityLoading.this,
						ActivityShouYe.class));
				finish();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume and pause lifecycle events to JPush.
		JPushInterface.onResume(ActivityLoading.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(ActivityLoading.this);
	}

}
