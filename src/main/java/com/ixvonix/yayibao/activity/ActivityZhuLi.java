/*
 * Shows six numbered plan steps, filling their texts from the "TimeData" prefs keys content0 to
 * content5, and marks each step as done or not when the screen resumes. SetBackground, run from
 * onResume, takes flags from the intent's "Flag" int array, then from the saved "Flag"+i ints for
 * steps that have saved text. A flag of 1 gets a green number and black text, and any other value
 * gets gray. zlclick routes the buttons and checks for a saved uid before opening the achievements
 * screen.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

public class ActivityZhuLi extends BaseActivity {
	private Context context = this;
	private int textnum;
	private int[] textnumid = new int[]{R.id.zhuli_num1,R.id.zhuli_num2,R.id.zhuli_num3,R.id.zhuli_num4,R.id.zhuli_num5,R.id.zhuli_num6};
	private int[] textevent = new int[]{R.id.zhuli_event1,R.id.zhuli_event2,R.id.zhuli_event3,R.id.zhuli_event4,R.id.zhuli_event5,R.id.zhuli_event6};
	private TextView plan_event1,plan_event2,plan_event3,plan_event4,plan_event5,plan_event6;
	/**
	 * Built while the six TextView fields are still null, so the array starts with six nulls;
	 * initUI fills its slots and the named fields stay null.
	 */
	private TextView[] event = new TextView[]{plan_event1,plan_event2,plan_event3,plan_event4,plan_event5,plan_event6};
	private int[] Flag = new int[6];
	private String[] content = new String[]{"content0","content1","content2","content3","content4","content5"};
	private SharedPreferences shared;
	private int textColor;
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_zhuli);
		
		shared = getSharedPreferences("TimeData", Context.MODE_PRIVATE);
		for(int i=0;i<textevent.length;i++){
			event[i]=(TextView) findViewById(textevent[i]);
			if(shared.getString(content[i], "")!=null&&!shared.getString(content[i], "").equals("")){
				event[i].setText(shared.getString(content[i], ""));
			}
		}
	}
	@Override
	public void regUIEvent() {
	}
	public void zlclick(View v){
		switch (v.getId()) {
		case R.id.zhuli_method:
			startActivity(new Intent(getApplicationContext(),ActivityFangfa.class));
			break;
		case R.id.zhuli_perfect_plan:
			startActivity(new Intent(context, ActivityPerfectPlan.class));
			finish();
			break;
		case R.id.zhuli_my_achieve:
			// Without a saved uid the user is sent to phone login; this screen finishes either
			// way.
			if(getUsershare("uid")!= null && !getUsershare("uid").equals("")){
				startActivity(new Intent(context, ActivityAchieve.class));
				finish();
			}else {
				showToatWithShort("请先登录！");
				startActivity(new Intent(context,ActivityPhoneLogin.class));
				finish();
			}
			break;
		case R.id.zhuli_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void SetBackground() {
		Bundle extras = getIntent().getExtras();	
		if (extras != null) {
				// With extras present, the intent's array replaces the six zero defaults; the
				// loops then run over its length and index the six-entry id and key tables by it.
				Flag = extras.getIntArray("Flag");//得到传过来的数组
			}
		for(int i=0;i<Flag.length;i++){
			if(shared.getString(content[i], "")!=null&&!shared.getString(content[i], "").equals("")){
				// Example: content2 saved with text and Flag2 saved as 1 make the third number
				// green and its event text black.
				Flag[i]= shared.getInt("Flag"+i, 0);
			}
		}
		for (int i = 0; i < Flag.length; i++) {
			if (Flag[i] == 1) {
				textnum=R.drawable.num_background_green;
				textColor=Color.BLACK;
			} else {
				textnum=R.drawable.num_background_gray;
				textColor=Color.GRAY;
			}
			TextView number = (TextView) findViewById(textnumid[i]);
			number.setBackgroundResource(textnum);
			TextView events = (TextView) findViewById(textevent[i]);
			events.setTextColor(textColor);
		}
		
	}
	@Override  
    protected void onResume() {  
        SetBackground();  
        super.onResume();  
    }
}
