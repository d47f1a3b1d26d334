/*
 * An Application subclass that exposes itself through a static instance and holds a process-wide
 * list of scanned album folders.
 */
package com.zalrivel.photosel;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选图库的 Application：缓存扫描到的相册文件夹，整个进程共用。
 * 应用的 Application（com.easemob.chat.ApplicationContext）继承它，所以 getInstance() 就是那一个。
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/** 含图片的文件夹：name、image（封面）、path */
	private final ArrayList<HashMap<String, String>> dirList = new ArrayList<HashMap<String, String>>();

	public static MyApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public ArrayList<HashMap<String, String>> getDirLit() {
		// Returns the live list itself, so callers and setPutDir all see and change the same
		// entries.
		return dirList;
	}

	/** 扫描每找到一个文件夹，在主线程调用一次 */
	public synchronized void setPutDir(HashMap<String, String> dir) {
		dirList.add(dir);
	}
}
