/*
 * Shows a fixed appointment-success screen: initUI sets the layout and title, and the other two
 * overrides do nothing.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;

import com.ixvonix.yayibao.R;

public class ActivityYuyuechengGong extends BaseActivity{

	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_yuyuechenggong);
		setTitle("预约成功");
	}
	@Override
	public void regUIEvent() {
		
	}
}
