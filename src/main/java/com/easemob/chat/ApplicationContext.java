package com.easemob.chat;

import android.app.Application;

/**
 * 应用的 Application：全局上下文，聊天账户
 */
public class ApplicationContext extends Application {

	private static ApplicationContext instance;

	public static ApplicationContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
