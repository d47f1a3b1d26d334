/*
 * Stores brushing reminders in a private SQLite table and keeps one system alarm set for the
 * nearest enabled reminder. init opens the database into the shared static db. Every query and
 * update method uses db, so init must run before any of them. Screens change rows with the delete
 * and on/off methods and then call updateRiCheng. updateRiCheng rereads all rows, works out each
 * row's next firing moment from its hour and minute, and then sets or cancels the single broadcast
 * alarm.
 */
package com.ixvonix.yayibao.activity.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 刷牙提醒（闹钟）的本地数据库：表 remind (id, s_event, s_time, statu)，
 * s_time 为毫秒，提醒每天按其中的时:分响一次，statu 1 为开、0 为关
 */
public class ShareData {
	public static SQLiteDatabase db;
	/** 建表语句 */
	public static String richengdb = "CREATE TABLE IF NOT EXISTS remind (id INTEGER PRIMARY KEY AUTOINCREMENT, s_event TEXT, s_time INTEGER, statu INTEGER)";

	/** 打开数据库，Application 启动时调用 */
	public static void init(Context context) {
		// The application context is used so that the static handle does not keep an activity
		// alive.
		db = context.getApplicationContext().openOrCreateDatabase("yayibao_remind.db", Context.MODE_PRIVATE, null);
		db.execSQL(richengdb);
	}

	/** "yyyy-MM-dd HH:mm" 转为毫秒 */
	public static long formarttime(String time) {
		try {
			// The pattern has no seconds field, so every parsed time falls at the start of a
			// minute; text that does not parse gives 0 instead of an exception.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒转为 "HH:mm" */
	public static String formarttime2(long time) {
		return new SimpleDateFormat("HH:mm").format(time);
	}

	/** 全部提醒 */
	public static ArrayList<HashMap<String, String>> GetDBRiCheng2() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Every column is read as text, so s_time and statu come back as decimal strings that the
		// caller must parse, as updateRiCheng does.
		Cursor c = db.rawQuery("SELECT id, s_event, s_time, statu FROM remind", null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("s_event", c.getString(1));
			map.put("s_time", c.getString(2));
			map.put("statu", c.getString(3));
			list.add(map);
		}
		c.close();
		return list;
	}

	/** 开关某条提醒 */
	public static void setRiChengClose(int id, int statu) {
		db.execSQL("UPDATE remind SET statu = ? WHERE id = ?", new Object[] { statu, id });
	}

	/** 删除某条提醒 */
	public static void DeleteAlarm(int id) {
		db.execSQL("DELETE FROM remind WHERE id = ?", new Object[] { id });
	}

	/** 定下最近的开着的提醒的闹钟（同一分钟的几条一起带上），没有则取消；闹钟响后 AlarmReceiver 再调用本方法定下一个 */
	public static void updateRiCheng(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		long next = 0;
		String event = null;
		for (HashMap<String, String> map : GetDBRiCheng2()) {
			// Only rows whose statu is exactly "1" are scheduled; every other value counts as off.
			if (!"1".equals(map.get("statu"))) {
				continue;
			}
			Calendar t = Calendar.getInstance();
			t.setTimeInMillis(Long.valueOf(map.get("s_time")));
			Calendar c = Calendar.getInstance();
			// Only the hour and minute are taken from s_time; the date is always today's, and the
			// seconds are zeroed below.
			c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Example: at 21:30, a 07:00 reminder moves to 07:00 tomorrow and a 21:45 reminder
			// stays today. A reminder equal to now also moves, so the alarm is never set for a
			// moment already reached.
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The event null check lets the first enabled row set next even though next starts at
			// 0. Rows due at the same minute share one alarm, and their s_event texts are joined
			// with 、.
			if (event == null || c.getTimeInMillis() < next) {
				next = c.getTimeInMillis();
				event = map.get("s_event");
			} else if (c.getTimeInMillis() == next) {
				event += "、" + map.get("s_event");
			}
		}
		// The target and request code 0 are the same on every call, so cancel and set always act
		// on the one pending alarm, and FLAG_UPDATE_CURRENT swaps in the new s_event extra.
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (event == null) {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
					| PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		intent.putExtra("s_event", event);
		// This is a one-shot alarm at the exact minute computed above.
		am.set(AlarmManager.RTC_WAKEUP, next, PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		showLog("next remind " + formarttime2(next) + " " + event);
	}

	public static void showLog(String msg) {
		Log.i("ShareData", msg);
	}
}
