/*
 * Reads and writes string values in the single "yayibao" preferences file.
 */
package com.ixvonix.yayibao.util;

import android.content.Context;

/**
 * 本地设置（一个 SharedPreferences 文件），没有值时返回 ""
 */
public class PreferenceUtil {

	private static final String NAME = "yayibao";

	public static String getStringValue(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setStringValue(Context context, String key, String value) {
		// commit writes before returning, so the value is stored once this call ends; its success
		// flag is not used.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
