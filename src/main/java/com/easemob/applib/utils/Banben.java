package com.easemob.applib.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示新版本，下载安装包并打开安装
 */
public class Banben {

	private final Context mContext;
	private ProgressDialog progress;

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
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("发现新版本 " + number)
				.setMessage(message).setCancelable(!"1".equals(tuisong))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(apkUrl);
					}
				});
		if (!"1".equals(tuisong)) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void download(final String apkUrl) {
		progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载更新");
		progress.setCancelable(false);
		progress.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				File apk = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir()
						: mContext.getCacheDir(), "yayibao.apk");
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n, done = 0;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						final int percent = length > 0 ? done * 100 / length : 0;
						handler.post(new Runnable() {
							public void run() {
								progress.setProgress(percent);
							}
						});
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (done) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
