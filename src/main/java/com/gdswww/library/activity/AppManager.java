/*
 * Keeps one shared list of activities as weak references, so registering an activity does not keep
 * it from being garbage collected.
 */
package com.gdswww.library.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开过的界面（弱引用，关闭的界面不被留住）
 */
public class AppManager {

	/**
	 * Created eagerly when the class loads, so getAppManager never returns null.
	 */
	private static final AppManager instance = new AppManager();
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
