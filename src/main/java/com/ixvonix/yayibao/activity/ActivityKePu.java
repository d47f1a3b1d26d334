/*
 * Hosts two tabs as embedded activities, ActivityKePuCJ under tag a and ActivityKePuKP under tag
 * b. Two buttons switch between the tabs instead of the tab indicators. onCreate builds the tabs
 * and starts with btn_cjyb selected and its title. Each button click selects itself, deselects the
 * other button and sets the matching title text.
 */
package com.ixvonix.yayibao.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

public class ActivityKePu extends TabActivity implements View.OnClickListener {
	private Button btnKpwz;
	private Button btnCjyb;
	private TabHost tabHost;
	private Intent[] tabIntent;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kepu);
		textView = (TextView) findViewById(R.id.tv_title);
		btnCjyb = (Button) findViewById(R.id.btn_cjyb);
		btnKpwz = (Button) findViewById(R.id.btn_kpwz);
		btnCjyb.setOnClickListener(this);
		btnKpwz.setOnClickListener(this);

		tabHost = getTabHost();
		initTabIntent();
		textView.setText("\u5e38\u89c1\u7259\u75c5");
		btnCjyb.setSelected(true);
	}

	private void initTabIntent() {
		tabIntent = new Intent[2];
		tabIntent[0] = new Intent(this, ActivityKePuCJ.class);
		tabIntent[1] = new Intent(this, ActivityKePuKP.class);
		// Tab a is added first, so it is the tab shown on open, matching the initial btn_cjyb
		// selection.
		tabHost.addTab(tabHost.newTabSpec("a").setIndicator("a")
				.setContent(tabIntent[0]));
		tabHost.addTab(tabHost.newTabSpec("b").setIndicator("b")
				.setContent(tabIntent[1]));
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// 选中被点击的按钮
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.btn_cjyb:
			tabHost.setCurrentTabByTag("a");
			btnKpwz.setSelected(false);
			textView.setText("\u5e38\u89c1\u7259\u75c5");
			break;
		case R.id.btn_kpwz:
			tabHost.setCurrentTabByTag("b");
			btnCjyb.setSelected(false);
			textView.setText("\u79d1\u666e\u6587\u7ae0");
			break;
		}
	}
}
