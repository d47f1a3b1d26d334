/*
 * About page that fills the version label from the package manager's versionName for this app.
 */
package com.ixvonix.yayibao.activity;

import android.content.pm.PackageManager;
import android.os.Message;

import com.ixvonix.yayibao.R;

/**
 * 关于我们：图标、应用名和当前版本名
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_about);
		setTitle("关于我们");
	}

	@Override
	public void regUIEvent() {
		try {
			// Flag 0 requests only the basic package info, which is enough for versionName.
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			getTextView(R.id.about_version).setText("版本号：" + name);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package; if it still fails, the label keeps its
			// layout text.
			e.printStackTrace();
		}
	}

}
