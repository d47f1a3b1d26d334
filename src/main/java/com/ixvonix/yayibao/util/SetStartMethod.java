/*
 * Shows a 0-5 rating as five filled or empty star characters.
 */
package com.ixvonix.yayibao.util;

import android.widget.TextView;

/**
 * 把医院的评分（0-5，可以是小数）显示成星星
 */
public class SetStartMethod {

	public static void setmethod(TextView view, String evaluate) {
		int stars = 0;
		try {
			// Rounds half up: 3.5 gives 4 stars and 2.4 gives 2. Null or non-numeric text reaches
			// the catch and leaves 0.
			stars = (int) Math.round(Double.parseDouble(evaluate));
		} catch (Exception e) {
			// 没有评分时显示空星
		}
		// Out-of-range values are clamped, so 7 shows five stars and -1 shows none.
		stars = Math.max(0, Math.min(5, stars));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			text.append(i < stars ? '★' : '☆');
		}
		view.setText(text);
	}
}
