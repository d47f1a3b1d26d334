/*
 * Lets the user edit six daily reminders, each with a time, a text and an on/off toggle. A
 * repeating daily alarm is scheduled when a slot is switched on or its time changes while it is
 * on. The slot index ties together parallel arrays: buttonid, textevent, event, content, def_hour,
 * def_minute and Flag. State is kept in the "TimeData" preferences under per-slot keys and loaded
 * in initUI. Tag1 holds the slot being edited or scheduled and must be set before setAlarm.
 * Leaving by the OK button, back() or the back key saves every slot, cancels alarms of slots that
 * are off and opens ActivityZhuLi.
 */
package com.ixvonix.yayibao.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixvonix.yayibao.R;

import java.util.Calendar;
import java.util.TimeZone;

public class ActivityPerfectPlan extends BaseActivity implements View.OnClickListener {
    private AlarmManager am;
	private Button button;
	private Button bt_ok,bt_cancel;
	private EditText user_event;
	private SharedPreferences shared;
	private TextView plan_event1,plan_event2,plan_event3,plan_event4,plan_event5,plan_event6;
	/**
	 * Toggle button ids in slot order; the index found here is the slot in every other array.
	 */
	private int[] buttonid ={R.id.zhuli_plan_togglebutton1,
							  R.id.zhuli_plan_togglebutton2,
							  R.id.zhuli_plan_togglebutton3,
							  R.id.zhuli_plan_togglebutton4,
							  R.id.zhuli_plan_togglebutton5,
							  R.id.zhuli_plan_togglebutton6};
	private int[] textevent ={R.id.plan_event1,
						 	  R.id.plan_event2,
						 	  R.id.plan_event3,
						 	  R.id.plan_event4,
						 	  R.id.plan_event5,
						 	  R.id.plan_event6};
	private long alarmtime;
 
	/**
	 * 1 for a slot that is on and 0 for off; written by SetBackground and sent to ActivityZhuLi.
	 */
	private int[] Flag = new int[6];
	private int textnum;
	private int textColor;
	private Dialog dialog;
	private Context context =this;
	TimePicker picker;
	/**
	 * On/off state last applied by setbtOn or setbtOff, handed to SetBackground.
	 */
	private int Tag;
	/**
	 * Slot used by setAlarm for the alarm's action and saved key, and by onClick for the edited
	 * time; set before each use.
	 */
	private int Tag1;
	/**
	 * Starts as six nulls because the plan_event fields are unassigned here; initUI fills each
	 * entry from textevent.
	 */
	private TextView[] event = { plan_event1, plan_event2, plan_event3,
			plan_event4, plan_event5, plan_event6 };
	/**
	 * Preference keys for each slot's row text; a non-empty stored value marks a slot saved
	 * before.
	 */
	private String[] content = { "content0", "content1", "content2",
			"content3", "content4", "content5" }; 
	/**
	 * Reused by setAlarm, which sets only hour, minute, second and millisecond, so its date stays
	 * the one it was created with.
	 */
	private Calendar c = Calendar.getInstance();

	// 初始化时间
	private int[] def_hour = { 7, 8, 12, 12, 19, 22 }, def_minute = { 30, 30,
			30, 45, 30, 0 };

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_zhuli_perfect_plan);
		setTitle("完善计划");
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		shared=getSharedPreferences("TimeData", Context.MODE_PRIVATE);
		for (int i = 0; i < textevent.length; i++) {
			// Tag1 follows i so that any setAlarm call below names this slot's alarm.
			Tag1 = i;
			event[i] = (TextView) findViewById(textevent[i]);
			if (shared.getString(content[i], "") != null
					&& !shared.getString(content[i], "").equals("")) {
				event[i].setText(shared.getString(content[i], ""));
				def_hour[i] = shared.getInt("def_hour" + i, 0);
				def_minute[i] = shared.getInt("def_minute" + i, 0);
				// A saved slot with no stored flag counts as on.
				Flag[i] = shared.getInt("Flag" + i, 1);
				initbackground(i);
			} else {
				initbackground(i);
				if (Flag[i] == 1) {
					setAlarm(def_hour[i], def_minute[i]);
				}
			}
		}

	
	}

	/**
	 * Keeps the slot's button in the field button, which setbtOn and setbtOff then restyle.
	 */
	private void initbackground(int i) {
		button = (Button) findViewById(buttonid[i]);
		if (Flag[i] == 1) {
			setbtOn(buttonid[i]);
		} else {
			setbtOff(buttonid[i]);
		}
	}

	/**
	 * Takes a button id, not a slot index. Marks the slot off through SetBackground, then cancels
	 * the alarm of every slot that is off, this one included.
	 */
	private void setbtOff(int i) {
		button.setBackgroundResource(R.drawable.toggle_off);
		button.setPadding(23, 0, 0, 0);
		button.setText("关");
		textnum=R.drawable.num_background_gray;
		textColor=Color.GRAY;
		Tag=0;
		SetBackground(i, textnum, textColor,Tag);
		setAlarmOff();
	}

	/**
	 * Scheduling the switched-on slot is left to the caller (setFlag); the setAlarmOff call only
	 * cancels slots still off.
	 */
	private void setbtOn(int i) {
		button.setBackgroundResource(R.drawable.toggle_on);
		button.setPadding(0, 0, 23, 0);
		button.setText("开");
		textnum=R.drawable.num_background_green;
		textColor=Color.BLACK;
		Tag=1;
		SetBackground(i, textnum, textColor,Tag);
		setAlarmOff();
	}

	@Override
	public void regUIEvent() {

	}

	/**
	 * Layout click handler: rela1 to rela6 open the time dialog for slots 0 to 5, and any other
	 * view id is taken as a toggle button.
	 */
	public void toggleclick(View view) {
		switch (view.getId()) {
		case R.id.zhuli_perfect_plan_ok:
			BackMethod();
			break;
		case R.id.rela1:
			Tag1=0;
			dateedit();	
			break;
		case R.id.rela2:
			Tag1=1;
			dateedit();
			break;
		case R.id.rela3:
			Tag1=2;
			dateedit();
			break;
		case R.id.rela4:
			Tag1=3;
			dateedit();
			break;
		case R.id.rela5:
			Tag1=4;
			dateedit();
			break;
		case R.id.rela6:
			Tag1=5;
			dateedit();
			break;
		default:
			setFlag(view.getId());	
		}
	}

	/**
	 * Saves all slots, cancels alarms of slots that are off, then replaces this screen with
	 * ActivityZhuLi carrying Flag under "Flag".
	 */
	private void BackMethod() {
		SetInfo();
		setAlarmOff();
		Intent intent=new Intent(context, ActivityZhuLi.class);
		Bundle bundle=new Bundle();
		bundle.putIntArray("Flag", Flag);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Each slot's broadcast has action "testalarm" plus its index; because cancel matches by
	 * action, the shared request code 0 still picks out one slot.
	 */
	private void setAlarmOff() {
		for (int i = 0; i < Flag.length; i++) {
			if(Flag[i]==0){
				Intent intent = new Intent();
				intent.setAction("testalarm"+i);
				PendingIntent sender= PendingIntent.getBroadcast(ActivityPerfectPlan.this, 0, intent, 
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.cancel(sender);
				Log.e("闹钟", "关了闹钟"+i);
			}
		}
		
	}

	private void setFlag(int id) {

		button = (Button) findViewById(id);
		// The text "关" marks a button that is currently off.
		if (button.getText().equals("关")) {
			setbtOn(id);
			// Switched on: the slot's alarm is scheduled at its time (setAlarm names it by Tag1).
			for (int k = 0; k < buttonid.length; k++) {
				if (buttonid[k] == id) {
					Tag1 = k;
					setAlarm(def_hour[k], def_minute[k]);
				}
			}
		} else {
			setbtOff(id);
		}
	}

	private void SetInfo() {

		// Each value is committed as its own edit, so a slot's four keys are written one at a
		// time.
		for (int i = 0; i < event.length; i++) {
			shared.edit()
					.putString(content[i], event[i].getText().toString().trim())
					.commit();
			shared.edit().putInt("Flag" + i, Flag[i]).commit();
			shared.edit().putInt("def_hour" + i, def_hour[i]).commit();
			shared.edit().putInt("def_minute" + i, def_minute[i]).commit();
		}
	}

	private void dateedit() {
		dialog = new Dialog(this, R.style.style_dialog_Translucent_NoTitle);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.time_select, null);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		picker = (TimePicker) view.findViewById(R.id.time_picker);
		bt_ok = (Button) view.findViewById(R.id.time_ok);
		user_event = (EditText) view.findViewById(R.id.event);

		bt_cancel = (Button) view.findViewById(R.id.time_cancel);
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		// Not cancelable, so only the OK and cancel buttons close it.
		dialog.setCancelable(false);

		dialog.show();

	}

	private void SetBackground(int i, int textnum, int textcolor,int Tag) {
		for (int k = 0; k < buttonid.length; k++) {
			if (buttonid[k] == i) {
				Flag[k] = Tag;
				event[k].setTextColor(textcolor);
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.time_ok:
			String et_event = user_event.getText().toString().trim();
			// Nothing is saved unless reminder text was entered.
			if (et_event == null || et_event.equals("")) {
				Toast.makeText(getApplicationContext(),
						"请输入您所需要提醒的事情！", Toast.LENGTH_SHORT).show();
			} else {
				String Minute;
				String Hour;// 点击确定，得到设置的时间
				Hour = picker.getCurrentHour()+"";
				Minute = picker.getCurrentMinute()+"";

				def_hour[Tag1] = Integer.parseInt(Hour);
				def_minute[Tag1] = Integer.parseInt(Minute);
				SetInfo();// 保存时间
				// A changed time replaces the alarm only for a slot that is on.
				if (Flag[Tag1] == 1) {
					setAlarm(def_hour[Tag1], def_minute[Tag1]);
				}
				int et_Hour = picker.getCurrentHour();// 转换时间的格式
				int et_Minute = picker.getCurrentMinute();
				// Pads to two digits, e.g. 7:05 is shown as "07:05".
				if (et_Hour < 10) {
					Hour = "0" + et_Hour;
				} else {
					Hour = et_Hour + "";
				}
				if (et_Minute < 10) {
					Minute = "0" + et_Minute;
				} else {
					Minute = et_Minute + "";
				}
				event[Tag1].setText(Hour + ":" + Minute + "   " + et_event);
				if (dialog.isShowing() && dialog != null) {
					dialog.dismiss();
				}
			}

			break;

		case R.id.time_cancel:
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}
	private void setAlarm(int hour, int minute){
		 // The time is set on c's date in GMT+8. If that moment has passed, one day (86,400,000
		 // ms) is added, so at 20:00 a 19:30 reminder first fires tomorrow at 19:30.
		 c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		 c.set(Calendar.HOUR_OF_DAY,hour);
		 c.set(Calendar.MINUTE,minute);
		 c.set(Calendar.SECOND,0);
		 c.set(Calendar.MILLISECOND,0);

		 Intent intent = new Intent();
		 // Same action that setAlarmOff cancels; FLAG_CANCEL_CURRENT replaces any earlier
		 // PendingIntent for this slot.
		 intent.setAction("testalarm"+Tag1);
		 PendingIntent sender= PendingIntent.getBroadcast(ActivityPerfectPlan.this, 0, intent, 
				 PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		 alarmtime = c.getTimeInMillis();
		 System.out.println("alarmtime==="+Tag1+"==="+alarmtime
					+"System.currentTimeMillis()=="+System.currentTimeMillis());
		 if (System.currentTimeMillis() > alarmtime) {
				 alarmtime = alarmtime + 1000 * 60 * 60 * 24;
		 }
		 // The first trigger time is saved under "Alarm" plus the slot index.
		 shared.edit().putLong("Alarm"+Tag1, alarmtime).commit();
		 // Repeats every 24 hours after the first trigger.
		 am.setRepeating(AlarmManager.RTC_WAKEUP, alarmtime, 
				 1000 * 60 * 60 * 24, sender); 
	}
	@Override
	public void back(View v) {
		BackMethod();
	}	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down runs BackMethod and is consumed; other keys pass through to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:{
				BackMethod();
				return true;
			}
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
