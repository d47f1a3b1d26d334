/*
 * Receives the reminder alarm broadcast, posts a notification whose text is the "s_event" extra,
 * and then calls ShareData.updateRiCheng with the context.
 */
package com.ixvonix.yayibao.activity.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvonix.yayibao.R;

/**
 * 刷牙提醒的闹钟响了：通知栏显示这一分钟提醒的事情，并定下一个提醒
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 notifications need a channel; creating the "remind" channel again when it
		// already exists changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("remind", "刷牙提醒",
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, "remind");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.logo_yayi).setContentTitle("刷牙提醒")
				.setContentText(intent.getStringExtra("s_event")).setAutoCancel(true);
		// Every reminder uses id 1, so a new one replaces any reminder still shown.
		nm.notify(1, builder.build());
		// Runs after the notification is posted, on every alarm.
		ShareData.updateRiCheng(context);
	}
}
