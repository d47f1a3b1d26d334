/*
 * A countdown that disables a TextView and shows the seconds left on each tick, then re-enables
 * the view with the finish text. It starts when the inherited start() is called.
 */
package com.valdalio.test.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时：计时中显示剩余秒数且不可点，结束后显示重新获取并可点
 */
public class CountDownUtils extends CountDownTimer {

	private final TextView view;
	private final String tickText;
	private final String finishText;

	/**
	 * @param tickText 秒数后面的文字，null 为“秒后重新获取”
	 * @param finishText 结束时的文字，null 为“重新获取”
	 */
	public CountDownUtils(long millisInFuture, long countDownInterval, TextView view,
			String tickText, String finishText) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		this.tickText = tickText == null ? "秒后重新获取" : tickText;
		this.finishText = finishText == null ? "重新获取" : finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The view is disabled again on every tick, so it stays unclickable until onFinish.
		view.setEnabled(false);
		// Adding 999 rounds up: 59001 ms shows 60, and the last tick under one second shows 1,
		// never 0.
		view.setText((millisUntilFinished + 999) / 1000 + tickText);
	}

	@Override
	public void onFinish() {
		view.setEnabled(true);
		view.setText(finishText);
	}
}
