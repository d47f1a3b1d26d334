/*
 * A progress dialog that stays open when the user taps outside it.
 */
package com.ixvonix.yayibao.activity.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用的进度对话框
 */
public class AppProgressDialog extends ProgressDialog {

	public AppProgressDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}
}
