/*
 * Covers the doctor booking form, the doctor profile, the zoomable picture screen and two screens
 * checked only for their layouts, each built with Robolectric and checked against the records
 * server holds. form() opens the form for hospital 1 and waits for its doctor spinner, and
 * pickDate drives the date dialog the form opens. The booking tests read the toast, the next
 * started screen and the stored booking row. touch builds multi-pointer events so the pinch test
 * can feed a two-finger gesture to the image view.
 */
package com.ixvonix.yayibao.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.chat.activity.ChatActivity;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.ActivityHospital;
import com.ixvonix.yayibao.activity.ActivityHuiYuan;
import com.ixvonix.yayibao.activity.ActivityYuyuechengGong;
import com.ixvonix.yayibao.activity.Dialogdatetume;
import com.ixvonix.yayibao.activity.view.ActivityShowImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Booking a doctor, the doctor profile, and the zoomable picture. */
public class BookDoctorTest extends BookingTest {

	/**
	 * The hospital comes from the hid extra; waiting for the spinner's adapter means callers
	 * always get a form whose doctor list is already filled.
	 */
	private ActivityHuiYuan form() {
		ActivityHuiYuan a = Robolectric.buildActivity(ActivityHuiYuan.class, new Intent().putExtra("hid", "1"))
				.setup().get();
		Spinner doctors = (Spinner) a.findViewById(R.id.huiyuan_doctor);
		idleUntil(() -> doctors.getAdapter() != null);
		return a;
	}

	/**
	 * The month is zero-based as DatePicker expects, so (2099, 0, 2) is shown and stored as
	 * 2099-1-2.
	 */
	private static void pickDate(ActivityHuiYuan a, int y, int m, int d) {
		click(a, R.id.huiyuan_week);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(y, m, d);
		dialog.findViewById(R.id.dbtok).performClick();
	}

	@Test
	public void bookingStoresTheVisitAndShowsSuccess() throws Exception {
		JSONObject me = login();
		ActivityHuiYuan a = form();
		Spinner doctors = (Spinner) a.findViewById(R.id.huiyuan_doctor);
		// Hospital 1 has two doctors; selecting position 1 books the second, stored below as did
		// "2".
		assertEquals(2, doctors.getAdapter().getCount());
		doctors.setSelection(1);
		((Spinner) a.findViewById(R.id.huiyuan_time)).setSelection(1);
		((TextView) a.findViewById(R.id.name)).setText("张三");
		pickDate(a, 2099, 0, 2);
		assertEquals("2099-1-2", text(a, R.id.huiyuan_week));
		click(a, R.id.huiyuan_submit);
		// A successful booking finishes the form, so waiting on isFinishing also waits for the
		// reply before the toast and the started screen are read.
		idleUntil(a::isFinishing);
		assertEquals("预约成功", toast());
		assertEquals(ActivityYuyuechengGong.class.getName(), started(a).getComponent().getClassName());
		JSONObject b = server.find("bookings", "uid", me.getString("uid"));
		assertEquals("2", b.getString("did"));
		assertEquals("1", b.getString("hid"));
		assertEquals("2099-1-2", b.getString("r_time"));
		// Time spinner position 1 appears in the booking as day "1".
		assertEquals("1", b.getString("day"));
		assertEquals("张三", b.getString("r_name"));
	}

	@Test
	public void bookingSendsTheNameAsTyped() throws Exception {
		JSONObject me = login();
		ActivityHuiYuan a = form();
		((TextView) a.findViewById(R.id.name)).setText("Li & Wang 小明");
		pickDate(a, 2099, 0, 2);
		click(a, R.id.huiyuan_submit);
		idleUntil(a::isFinishing);
		assertEquals("Li & Wang 小明", server.find("bookings", "uid", me.getString("uid")).getString("r_name"));
	}

	@Test
	public void missingNameDateOrLoginIsRefused() {
		// Without login() the checks refuse in order: the name first, then the date, and only with
		// both filled does the login refusal appear; the form stays open and no booking row is
		// written.
		ActivityHuiYuan a = form();
		click(a, R.id.huiyuan_submit);
		assertEquals("请输入您的姓名", toast());
		((TextView) a.findViewById(R.id.name)).setText("张三");
		click(a, R.id.huiyuan_submit);
		assertEquals("请输入预约时间", toast());
		pickDate(a, 2099, 0, 2);
		click(a, R.id.huiyuan_submit);
		idleUntil(() -> "请先登录".equals(toast()));
		assertTrue(!a.isFinishing());
		assertTrue(server.table("bookings").isEmpty());
	}

	@Test
	public void doctorProfileChatsCollectsAndShowsTheQualification() throws Exception {
		// The saved location lets the profile show its distance to doctor 1, 12.3km.
		locatedInShenzhen();
		ActivityDocInfo a = Robolectric.buildActivity(ActivityDocInfo.class, new Intent().putExtra("did", "1"))
				.setup().get();
		idleUntil(() -> text(a, R.id.doc_info_name).equals("李医生"));
		assertEquals("12.3km", text(a, R.id.doc_info_distance));
		// Before login the chat button only toasts; after login it starts ChatActivity with the
		// doctor's chat id and title.
		click(a, R.id.doc_info_zixun_btn);
		assertEquals("请先登录！", toast());

		JSONObject me = login();
		click(a, R.id.doc_info_zixun_btn);
		Intent chat = started(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000001d", chat.getStringExtra("userId"));
		assertEquals("李医生", chat.getStringExtra("title"));
		click(a, R.id.doc_info_shoucang_btn);
		idleUntil(() -> "收藏成功".equals(toast()));
		JSONObject c = server.find("collections", "uid", me.getString("uid"));
		// A doctor is collected with type "3" and its did as cid, unlike the type "2" used for
		// hospitals.
		assertEquals("3", c.getString("type"));
		assertEquals("1", c.getString("cid"));

		// The qualification control opens the picture screen with the picture's full server URL as
		// its url extra.
		click(a, R.id.doc_info_zige);
		Intent show = started(a);
		assertEquals(ActivityShowImage.class.getName(), show.getComponent().getClassName());
		assertEquals(server.image("zige1.png"), show.getStringExtra("url"));
	}

	/**
	 * Builds one pointer per x,y pair, with pointer ids 0 to n-1; an odd trailing value is dropped
	 * by the integer division.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state, buttons, device, edge flags, source
		// and flags are zero and both precisions are 1.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsTheQualificationPicture() {
		ActivityShowImage a = Robolectric.buildActivity(ActivityShowImage.class,
				new Intent().putExtra("url", server.image("zige1.png"))).setup().get();
		ImageView image = (ImageView) a.findViewById(R.id.image);
		// The drawable must be set and the view laid out before its matrix reflects the shown
		// picture.
		idleUntil(() -> image.getDrawable() != null && image.getWidth() > 0);
		float[] before = new float[9], after = new float[9];
		// The starting values are read from a copy taken before any touch, so the gesture cannot
		// change them.
		new Matrix(image.getImageMatrix()).getValues(before);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// The second finger goes down with pointer index 1 encoded in the action; the fingers
		// start 120 px apart.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 200, 220, 200));
		// Each step spreads the fingers by another 40 px, so after step 5 they sit at 0 and 320,
		// 320 px apart.
		for (int step = 1; step <= 5; step++) {
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - 20 * step, 200, 220 + 20 * step, 200));
		}
		image.getImageMatrix().getValues(after);
		// Only growth past 1.2 times the old x scale is required, not the full 320/120 ratio.
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2f);
	}

	@Test
	public void givenHospitalAndDateScreensOpenWithTheirLayouts() {
		ActivityHospital h = Robolectric.buildActivity(ActivityHospital.class, new Intent().putExtra("hid", "1"))
				.setup().get();
		// These two screens are checked only to build with their layouts: the hospital title and
		// the date dialog's picker.
		assertEquals("医院信息", text(h, R.id.tv_title));
		Dialogdatetume d = Robolectric.buildActivity(Dialogdatetume.class).setup().get();
		assertNotNull(d.findViewById(R.id.datepicker));
	}
}
