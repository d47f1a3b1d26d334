/*
 * Hosts two intent-backed tabs under one title and switches between them with two buttons that act
 * as a segmented control, each button selecting its tab and clearing the other's selected state.
 * Only the second tab is gated: it opens when the "uid" stored in the "UserInfo" preferences is
 * non-empty, and otherwise the user is sent to the phone-login screen.
 */
package com.ixvonix.yayibao.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;

public class ActivityZiXunGroup extends TabActivity implements View.OnClickListener {
	private Button btnCjyb, btnKpwz;
	private Context context;
	private Intent[] tabIntent;
	private SharedPreferences share;

	private TabHost tabHost;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixungroup);

		context = this;
		share = this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		textView = (TextView) findViewById(R.id.tv_title);

		btnCjyb = (Button) findViewById(R.id.btn_cjyb);
		btnKpwz = (Button) findViewById(R.id.btn_kpwz);

		btnCjyb.setOnClickListener(this);
		btnKpwz.setOnClickListener(this);

		tabHost = getTabHost();
		initTabIntent();
		textView.setText("名医咨询");
	    // Marks the first button selected to match the first tab, which TabHost shows by default
	    // once the first tab is added.
	    btnCjyb.setSelected(true);
	}

	private void initTabIntent() {
		tabIntent = new Intent[2];
		tabIntent[0] = new Intent(this, ActivityZiXun.class);
		tabIntent[1] = new Intent(this, ActivityWodehuida1.class);

		// Tags "a" and "b" are what onClick passes to setCurrentTabByTag, so they must stay in
		// step with it.
		tabHost.addTab(tabHost.newTabSpec("a").setIndicator("a")
				.setContent(tabIntent[0]));

		tabHost.addTab(tabHost.newTabSpec("b").setIndicator("b")
				.setContent(tabIntent[1]));
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View view) {
		 // Selection is set before the switch so the login branch can undo it when no user id is
		 // stored.
		 view.setSelected(true);
		switch (view.getId()) {
		case R.id.btn_cjyb:
			tabHost.setCurrentTabByTag("a");
			btnKpwz.setSelected(false);
			break;
		case R.id.btn_kpwz:
			if (share.getString("uid", "")==null||share.getString("uid", "").equals("")) {
				Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
				view.setSelected(false);
				Intent intent = new Intent(context,
						ActivityPhoneLogin.class);
				startActivity(intent);

			} else {
	            tabHost.setCurrentTabByTag("b");
                btnCjyb.setSelected(false);
			}

			break;

		default:
			break;
		}
	}

}
