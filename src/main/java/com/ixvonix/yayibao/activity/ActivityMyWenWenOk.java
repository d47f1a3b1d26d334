/*
 * Closing screen after a question is posted: xiangguan and tiwen open ActivityZiXun or
 * ActivityMyAsk, and each then closes this screen.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.ixvonix.yayibao.R;

/**
 * 我要问答完成
 * 
 */
public class ActivityMyWenWenOk extends BaseActivity {

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_my_wenwen_finish);
	}

	@Override
	public void regUIEvent() {

	}

	public void xiangguan(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityZiXun.class));
		finish();
	}

	public void tiwen(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityMyAsk.class));
		finish();
	}

}
