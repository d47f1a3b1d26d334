/*
 * A frame that wraps a platform TimePicker and lets callers set and read its hour and minute.
 */
package com.ixvonix.yayibao.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * 选时间的表盘
 */
public class RadialPickerLayout extends FrameLayout {
	private TimePicker picker;

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new TimePicker(context);
		addView(picker);
	}

	public void setTime(int hourOfDay, int minute, boolean is24HourMode) {
		picker.setIs24HourView(is24HourMode);
		// The hour is 0 to 23 in both 12- and 24-hour display, and getHours returns the same
		// range.
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
	}

	public int getHours() {
		return picker.getCurrentHour();
	}

	public int getMinutes() {
		return picker.getCurrentMinute();
	}
}
