package com.easemob.util;

import android.util.Log;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): its log helper, writing to android.util.Log.
 */
public class EMLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
