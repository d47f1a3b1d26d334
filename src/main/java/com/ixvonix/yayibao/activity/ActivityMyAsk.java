/*
 * Hosts a two-tab screen, answered (ActivityMyAnswered) and unanswered (ActivityMyUnAnswered),
 * with each tab running its own activity. onCreate must build tabIntent before setTabContent,
 * which reads it for each tab.
 */
package com.ixvonix.yayibao.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

public class ActivityMyAsk extends TabActivity{
	private TabHost tabHost;
	private View view1,view2,view3;
	private TextView textView;
	/**
	 * TabspcText, Tag and tabIntent are read by the same index, and TabspcText's length sets the
	 * tab count.
	 */
	private String[] TabspcText={"已回答","未回答"};
	private String[] Tag={"tab1","tab2"};
	private Intent[] tabIntent;
	/**
	 * Holds each tab's inflated indicator; only two of its three slots are filled.
	 */
	@SuppressWarnings("deprecation")
	private View[] view={view1,view2,view3};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myask);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的问问");
		tabHost=this.getTabHost();
		initTabIntent();
		setTabContent();
	}
	private void initTabIntent() {
		tabIntent=new Intent[TabspcText.length];
		tabIntent[0]=new Intent(this,ActivityMyAnswered.class);
		tabIntent[1]=new Intent(this,ActivityMyUnAnswered.class);

	}
	private void setTabContent() {
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		for(int i=0;i<TabspcText.length;i++){
			view[i]=layoutInflater.inflate(R.layout.activity_zijian_tabhost_spc, null);
			textView=(TextView)view[i].findViewById(R.id.zijian_tab_adult);
			textView.setText(TabspcText[i]);
			tabHost.addTab(tabHost.newTabSpec(Tag[i]).setIndicator(view[i]).setContent(tabIntent[i]));
		}
	}
	/**
	 * Finishes the activity; the View argument is not used.
	 */
	public void back(View view){
		this.finish();
	}

}
