/*
 * Static screen that shows the brushing-method layout under its title, with no data or events.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;

import com.ixvonix.yayibao.R;

public class ActivityFangfa extends BaseActivity {

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_fangfa);
		setTitle("刷牙方法");
	}

	@Override
	public void regUIEvent() {

	}

}
