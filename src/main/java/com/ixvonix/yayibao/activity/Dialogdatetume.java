/*
 * Activity that only sets the dialog_data layout; its update and event hooks do nothing.
 */
package com.ixvonix.yayibao.activity;

import android.os.Message;

import com.ixvonix.yayibao.R;

public class Dialogdatetume extends BaseActivity{

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.dialog_data);
	}

	@Override
	public void regUIEvent() {
		
	}

}
