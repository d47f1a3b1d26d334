/*
 * Turns an image-picker or camera result intent into a file path.
 */
package com.valdalio.test.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 取出选图/拍照返回的图片路径
 */
public class GetImageCallBack {

	/** 返回图片的绝对路径，取不到时为 null */
	public static String onGetImage(Intent data, Activity act) {
		if (data == null) {
			return null;
		}
		// Lookup order: an explicit "path" extra, then the path of a file URI, then the DATA
		// column of a content URI; any miss returns null.
		if (data.getStringExtra("path") != null) {
			return data.getStringExtra("path");
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = act.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// finally closes the cursor whether or not a row was found.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
