/*
 * A dialog fragment that shows a RadialPickerLayout and reports the time the user confirms.
 * newInstance stores the callback and starting time in fields, and onCreateDialog loads them into
 * a fresh picker. The confirm button reads the picker back and passes the hour and minute to the
 * listener.
 */
package com.ixvonix.yayibao.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 选时间的对话框，确定后把时、分交给 OnTimeSetListener
 */
public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener mCallback;
	private int mHour;
	private int mMinute;
	private boolean mIs24HourMode;

	public static TimePickerDialog newInstance(OnTimeSetListener callback,
			int hourOfDay, int minute, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.mCallback = callback;
		dialog.mHour = hourOfDay;
		dialog.mMinute = minute;
		dialog.mIs24HourMode = is24HourMode;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity(), null);
		picker.setTime(mHour, mMinute, mIs24HourMode);
		// Cancel has no listener, so it only closes the dialog and never calls the callback.
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The fields take on the confirmed values; with no callback given,
						// confirming only closes the dialog.
						mHour = picker.getHours();
						mMinute = picker.getMinutes();
						if (mCallback != null) {
							mCallback.onTimeSet(picker, mHour, mMinute);
						}
					}
				}).create();
	}
}
