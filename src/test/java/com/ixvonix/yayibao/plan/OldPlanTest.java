/*
 * Robolectric tests cover the reminder settings screen and the older plan editor, which keeps its
 * slots in the TimeData preferences file. The plan test does a full round trip: it toggles slots,
 * fills one in through its dialog, and saves. It then rebuilds both the assistant screen and the
 * editor to check that the stored text, flags and colours are read back. Alarms are checked
 * through the AlarmManager shadow, so switching a slot on or off is verified by the pending
 * intents it leaves.
 */
package com.ixvonix.yayibao.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityPerfectPlan;
import com.ixvonix.yayibao.activity.ActivityShouYe;
import com.ixvonix.yayibao.activity.ActivityTiXing;
import com.ixvonix.yayibao.activity.ActivityZhuLi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** the reminder settings and the older six-slot plan */
public class OldPlanTest extends AppTest {

	/**
	 * Text colour is what marks a row as on (black) or off (gray) on these screens.
	 */
	private static int color(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void reminderSettingsToggleOneRowOrAllWithTheFirst() {
		ActivityTiXing t = Robolectric.buildActivity(ActivityTiXing.class).setup().get();
		assertEquals("提醒设置", text(t, R.id.tv_title));
		// Toggling row 2 changes its label, its text colour and its number's background all at
		// once.
		click(t, R.id.tixing_plan_togglebutton2);
		assertEquals("开", text(t, R.id.tixing_plan_togglebutton2));
		assertEquals(Color.BLACK, color(t, R.id.tixing_event2));
		assertEquals(R.drawable.num_background_green,
				shadowOf(t.findViewById(R.id.tixing_num2).getBackground()).getCreatedFromResId());

		// The first toggle acts on every row: each click flips all four buttons together and swaps
		// the first row's own label.
		click(t, R.id.tixing_plan_togglebutton1);
		assertEquals("关闭全部", text(t, R.id.tixing_event1));
		int[] buttons = { R.id.tixing_plan_togglebutton1, R.id.tixing_plan_togglebutton2,
				R.id.tixing_plan_togglebutton3, R.id.tixing_plan_togglebutton4 };
		for (int b : buttons) {
			assertEquals("关", text(t, b));
		}
		assertEquals(Color.GRAY, color(t, R.id.tixing_event3));
		click(t, R.id.tixing_plan_togglebutton1);
		assertEquals("打开全部", text(t, R.id.tixing_event1));
		assertEquals("开", text(t, R.id.tixing_plan_togglebutton4));

		click(t, R.id.zhuli_method);
		assertEquals(ActivityShouYe.class.getName(), started(t).getComponent().getClassName());
	}

	@Test
	public void olderPlanKeepsItsSlotsInTimeData() {
		ActivityZhuLi z = Robolectric.buildActivity(ActivityZhuLi.class).setup().get();
		click(z, R.id.zhuli_perfect_plan);
		Intent i = started(z);
		assertEquals(ActivityPerfectPlan.class.getName(), i.getComponent().getClassName());

		ActivityPerfectPlan p = Robolectric.buildActivity(ActivityPerfectPlan.class, i).setup().get();
		click(p, R.id.zhuli_plan_togglebutton2);
		assertEquals("开", text(p, R.id.zhuli_plan_togglebutton2));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) p.getSystemService(Context.ALARM_SERVICE));
		// Switching slot 2 on schedules the alarm whose action ends in 1, which shows that slots
		// are numbered from zero in storage.
		assertEquals("testalarm1", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
		// Slot 3 is switched on and then off again. Only one alarm remaining means the off click
		// cancelled what the on click had scheduled.
		click(p, R.id.zhuli_plan_togglebutton3);
		click(p, R.id.zhuli_plan_togglebutton3);
		assertEquals(1, alarms.getScheduledAlarms().size()); // switched off again: its alarm is gone
		click(p, R.id.rela1);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with no event is refused with a toast. The same dialog is then filled in and
		// confirmed.
		d.findViewById(R.id.time_ok).performClick();
		assertEquals("请输入您所需要提醒的事情！", toast());
		TimePicker tp = (TimePicker) d.findViewById(R.id.time_picker);
		tp.setCurrentHour(6);
		tp.setCurrentMinute(45);
		((EditText) d.findViewById(R.id.event)).setText("起床刷牙");
		d.findViewById(R.id.time_ok).performClick();
		// The slot text is the zero-padded time, three spaces, then the event, so 6 and 45 become
		// 06:45.
		assertEquals("06:45   起床刷牙", text(p, R.id.plan_event1));
		click(p, R.id.zhuli_perfect_plan_ok);

		SharedPreferences prefs = app().getSharedPreferences("TimeData", Context.MODE_PRIVATE);
		// Keys are zero-based: slot 1's text is content0 and its hour def_hour0, and toggle 2's
		// state is Flag1. Flag2 is read with default 1, so getting 0 proves slot 3's off state was
		// written.
		assertEquals("06:45   起床刷牙", prefs.getString("content0", ""));
		assertEquals(6, prefs.getInt("def_hour0", 0));
		assertEquals(1, prefs.getInt("Flag1", 0));
		assertEquals(0, prefs.getInt("Flag2", 1));
		Intent back = started(p);
		assertEquals(ActivityZhuLi.class.getName(), back.getComponent().getClassName());

		// The assistant is rebuilt from the returned intent, and its event colours mirror the
		// saved flags.
		z = Robolectric.buildActivity(ActivityZhuLi.class, back).setup().get();
		assertEquals("06:45   起床刷牙", text(z, R.id.zhuli_event1));
		assertEquals(Color.BLACK, color(z, R.id.zhuli_event2));
		assertEquals(Color.GRAY, color(z, R.id.zhuli_event3));

		// A new editor built without an intent still shows the saved toggles, so their state comes
		// from the preferences.
		p = Robolectric.buildActivity(ActivityPerfectPlan.class).setup().get();
		assertEquals("开", text(p, R.id.zhuli_plan_togglebutton2));
		assertEquals("关", text(p, R.id.zhuli_plan_togglebutton3));
	}
}
