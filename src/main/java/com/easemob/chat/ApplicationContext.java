/*
 * Application subclass that publishes itself as a static singleton and keeps the chat account in a
 * private preferences file named chat_account. It also holds the contact map and the current
 * nickname in memory. logout resets all three after asking the chat manager to log out.
 */
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.domain.User;
import com.ixvonix.yayibao.activity.alarm.ShareData;
import com.zalrivel.photosel.MyApplication;

import java.util.Map;

/**
 * 应用的 Application：全局上下文，聊天账户
 */
public class ApplicationContext extends MyApplication {

	/**
	 * Set only in onCreate, so getInstance returns null until the application has been created.
	 */
	private static ApplicationContext instance;
	/** 当前用户的聊天昵称 */
	public static String currentUserNick = "";
	private Map<String, User> contactList;

	public static ApplicationContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before ShareData.init, so code it triggers can already reach getInstance.
		instance = this;
		// 刷牙提醒的本地数据库
		ShareData.init(this);
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("chat_account", MODE_PRIVATE);
	}

	public void setUserName(String username) {
		// commit writes synchronously, so getUserName reads the new value right after this
		// returns.
		prefs().edit().putString("username", username).commit();
	}

	public String getUserName() {
		return prefs().getString("username", null);
	}

	public void setPassword(String password) {
		prefs().edit().putString("password", password).commit();
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** 退出聊天账户：清除账户、好友与会话 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// clear wipes the whole chat_account file, which removes both the username and the
		// password.
		prefs().edit().clear().commit();
		contactList = null;
		currentUserNick = "";
		if (callback != null) {
			// Called synchronously at the end, after the preferences have been cleared.
			callback.onSuccess();
		}
	}
}
