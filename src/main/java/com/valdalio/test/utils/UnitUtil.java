/*
 * Converts dp values to pixels for the current screen density.
 */
package com.valdalio.test.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class UnitUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel for positive values: 5 dp at density 2.75 is
		// 13.75, which gives 14.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
