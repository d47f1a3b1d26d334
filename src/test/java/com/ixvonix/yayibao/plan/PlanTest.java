/*
 * Robolectric tests drive the newer brushing plan. Its reminders live in a local database table
 * read through ShareData, and each reminder can schedule an AlarmManager alarm aimed at
 * AlarmReceiver. Reminders are always added through the UI: first the add dialog, then a
 * time-picker dialog fragment whose inner TimePicker is found by walking the view tree. The tests
 * check the list rows, the table's statu column and the next scheduled alarm. For achievements
 * they check the badge images, which follow how many reminders are on. ShareData.db is written
 * directly at the end to raise that count without the UI.
 */
package com.ixvonix.yayibao.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityAchieve;
import com.ixvonix.yayibao.activity.ActivityFangfa;
import com.ixvonix.yayibao.activity.ActivityPerfectPlan2;
import com.ixvonix.yayibao.activity.ActivityPhoneLogin;
import com.ixvonix.yayibao.activity.alarm.AlarmReceiver;
import com.ixvonix.yayibao.activity.alarm.ShareData;
import com.ixvonix.yayibao.timepicker.RadialPickerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** the brushing assistant: reminders in the local table, their alarm, the method and the achievements */
public class PlanTest extends AppTest {

	private static ActivityPerfectPlan2 plan() {
		return Robolectric.buildActivity(ActivityPerfectPlan2.class).setup().get();
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root included. It
	 * returns null if none exists in the subtree.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** adds a reminder through the add dialog and the time picker */
	private static void add(ActivityPerfectPlan2 a, String event, int hour, int minute) {
		click(a, R.id.plan_add);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.name)).setText(event);
		d.findViewById(R.id.phone).performClick();
		// The picker fragment appears asynchronously, so the test waits until the fragment manager
		// can find it under the tag the app gives it.
		idleUntil(() -> a.getFragmentManager().findFragmentByTag("") != null);
		AlertDialog picker = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("")).getDialog();
		// Searching inside the RadialPickerLayout finds the TimePicker it holds, not some other
		// picker in the dialog.
		TimePicker tp = find(find(picker.getWindow().getDecorView(), RadialPickerLayout.class), TimePicker.class);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test waits for the picker fragment to go away, so the chosen time reaches the add
		// dialog before OK is pressed.
		idleUntil(() -> a.getFragmentManager().findFragmentByTag("") == null);
		d.findViewById(R.id.btn_ok).performClick();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static String rowText(ListView list, int i) {
		// The plan list has no header views, so i is used as the adapter position directly.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.item_perfect_plan_event)).getText().toString();
	}

	@Test
	public void addingAReminderStoresItAndSetsItsAlarm() {
		ActivityPerfectPlan2 a = plan();
		add(a, "早上刷牙", 7, 5);
		ListView list = (ListView) a.findViewById(R.id.perfect_plan_list);
		assertEquals(1, list.getAdapter().getCount());
		// Rows show HH:mm, two tabs, then the event, so 7 and 5 become 07:05.
		assertEquals("07:05\t\t早上刷牙", rowText(list, 0));
		List<HashMap<String, String>> rows = ShareData.GetDBRiCheng2();
		assertEquals("早上刷牙", rows.get(0).get("s_event"));
		// A newly added reminder is stored with statu "1", which means on.
		assertEquals("1", rows.get(0).get("statu"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("早上刷牙", fired.getStringExtra("s_event"));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The trigger time has hour 7 and minute 5 and lies after now, whatever day that turns out
		// to be.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		click(a, R.id.plan_view);
		assertEquals(ActivityFangfa.class.getName(), started(a).getComponent().getClassName());
		assertEquals("刷牙方法", text(Robolectric.buildActivity(ActivityFangfa.class).setup().get(), R.id.tv_title));
	}

	@Test
	public void emptyEventIsRefused() {
		ActivityPerfectPlan2 a = plan();
		add(a, "", 7, 5);
		assertEquals("提醒事情不能为空！", toast());
		assertTrue(ShareData.GetDBRiCheng2().isEmpty());
		// An empty event stores no row and schedules no alarm.
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void turningOffAndDeletingUpdateTheTableAndTheAlarm() {
		ActivityPerfectPlan2 a = plan();
		add(a, "早上刷牙", 7, 0);
		add(a, "睡前刷牙", 22, 0);
		ListView list = (ListView) a.findViewById(R.id.perfect_plan_list);
		// Turning off row 0 (07:00) sets its statu to "0", so the next alarm moves to the 22:00
		// reminder.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_perfect_plan_togglebutton).performClick();
		assertEquals("0", ShareData.GetDBRiCheng2().get(0).get("statu"));
		assertEquals("睡前刷牙", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent()
				.getStringExtra("s_event"));

		// The list is measured and laid out so it has attached child views that can take a long
		// click. Child 1 is the 22:00 reminder.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("删除", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
		// Deleting the 22:00 row leaves only 07:00, which is off, so no alarm remains.
		items.performItemClick(null, 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("早上刷牙", ShareData.GetDBRiCheng2().get(0).get("s_event"));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void alarmShowsTheEventsOfItsMinuteAndSetsTheNextOne() {
		ActivityPerfectPlan2 a = plan();
		// Two reminders share 12:30, so one alarm covers both. The notification joins their events
		// with 、 in the order they were added, and the alarm scheduled next carries the same text.
		add(a, "午饭后漱口", 12, 30);
		add(a, "吃药", 12, 30);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(alarm);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("午饭后漱口、吃药", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		assertEquals("午饭后漱口、吃药", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent()
				.getStringExtra("s_event"));
	}

	@Test
	public void achievementLevelIsTheNumberOfRemindersKeptOn() throws Exception {
		ActivityPerfectPlan2 a = plan();
		click(a, R.id.plan_chengjiu);
		// Logged out, the achievements button shows a toast and opens phone login.
		assertEquals("请先登录！", toast());
		assertEquals(ActivityPhoneLogin.class.getName(), started(a).getComponent().getClassName());

		login();
		a = plan();
		add(a, "早上刷牙", 7, 0);
		add(a, "午饭后漱口", 12, 30);
		add(a, "睡前刷牙", 22, 0);
		ListView plans = (ListView) a.findViewById(R.id.perfect_plan_list);
		// Turning off row 1 of three leaves two reminders on. That is why only the first two
		// badges below are lit (huya1, huya2) and the rest show huya0.
		plans.getAdapter().getView(1, null, plans).findViewById(R.id.item_perfect_plan_togglebutton).performClick();
		click(a, R.id.plan_chengjiu);
		Intent i = started(a);
		assertEquals(ActivityAchieve.class.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());

		ActivityAchieve achieve = Robolectric.buildActivity(ActivityAchieve.class, i).setup().get();
		assertEquals("我的成就", text(achieve, R.id.tv_title));
		ListView list = (ListView) achieve.findViewById(R.id.achieve_list);
		assertEquals(5, list.getAdapter().getCount());
		int[] want = { R.drawable.huya1, R.drawable.huya2, R.drawable.huya0, R.drawable.huya0, R.drawable.huya0 };
		for (int k = 0; k < 5; k++) {
			View row = list.getAdapter().getView(k, null, list);
			android.widget.ImageView img = (android.widget.ImageView) row.findViewById(R.id.huya_img);
			assertEquals(want[k], shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("在刷牙助理中开着2个提醒", ((TextView) row.findViewById(R.id.huya_do)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.huya_achieve)).getText().toString().isEmpty());

		for (int k = 0; k < 4; k++) {
			// Four more rows stored as on raise the count from 2 to 6, and the fifth badge then
			// shows huya5.
			ShareData.db.execSQL("INSERT INTO remind VALUES (NULL, ?, ?, 1)", new Object[] { "漱口", 0 });
		}
		// The screen is rebuilt from the same intent so that it reads the table again.
		achieve = Robolectric.buildActivity(ActivityAchieve.class, i).setup().get();
		list = (ListView) achieve.findViewById(R.id.achieve_list);
		row = list.getAdapter().getView(4, null, list);
		assertEquals(R.drawable.huya5,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.huya_img)).getDrawable()).getCreatedFromResId());
	}
}
