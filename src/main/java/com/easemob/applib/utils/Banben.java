/*
 * Shows a new-version dialog and, when the user accepts, passes the package address to the system
 * to open. The tuisong flag decides whether the user can dismiss the dialog or skip the update.
 */
package com.easemob.applib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新：提示新版本，把安装包地址交给系统打开（下载并安装）
 */
public class Banben {

	/**
	 * Used both to build the dialog and to start the viewer, so it must be a context that can show
	 * a dialog.
	 */
	private final Context mContext;

	public Banben(Context context) {
		this.mContext = context;
	}

	/**
	 * @param apkUrl  安装包地址
	 * @param message 更新说明
	 * @param number  新版本号
	 * @param tuisong "1" 为强制更新（不能取消）
	 */
	public void checkUpdateInfo(final String apkUrl, String message, String number, String tuisong) {
		// A tuisong of "1" turns off back-key and outside-touch cancelling; any other value,
		// including null, leaves them on.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("发现新版本 " + number)
				.setMessage(message).setCancelable(!"1".equals(tuisong))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// NEW_TASK is added so the start also works when mContext is not an
						// Activity.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				});
		// A forced update offers no "later" button, so the update button is the only way to act on
		// the dialog.
		if (!"1".equals(tuisong)) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
