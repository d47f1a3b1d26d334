/*
 * Hosts a two-tab favorites screen, clinics (CollectHospital) and doctors (CollectDocter), with
 * each tab running its own activity. onCreate must build tabIntent before setTabContent, which
 * reads it for each tab.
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

public class ActivityMyCollect extends TabActivity{
	private TabHost tabHost;
	private View view1,view2,view3,view4;
	private TextView textView;
	private String[] TabspcText={"诊所","医生"};
	/**
	 * Only the first two tags are used, since the tab count comes from TabspcText.
	 */
	private String[] Tag={"tab1","tab2","tab3","tab4"};
	private Intent[] tabIntent;
	/**
	 * Holds the inflated tab indicators; two of its four slots are filled, one per label.
	 */
	@SuppressWarnings("deprecation")
	private View[] view={view1,view2,view3,view4};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的收藏");
		tabHost=this.getTabHost();
		initTabIntent();
		setTabContent();
	}
	private void initTabIntent() {
		tabIntent=new Intent[TabspcText.length];
		tabIntent[0]=new Intent(this,CollectHospital.class);
		tabIntent[1]=new Intent(this,CollectDocter.class);

	}
	private void setTabContent() {
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		// Each pass inflates an indicator, labels it, and adds a tab that starts the intent at the
		// same index.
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
