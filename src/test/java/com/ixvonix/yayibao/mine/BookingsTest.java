/*
 * Tests the user's bookings. The list orders them newest first with a status on each row, and a
 * row opens its detail with a link to rate the visit. The list loads a second page at its end. A
 * submitted rating is stored, then shows in the booking's status, the clinic's stars and its
 * review list. booking, list, rows, row, clickRow and scrollToEnd are inherited helpers;
 * myBookings and rating build the screens, and callers wait for their data.
 */
package com.ixvonix.yayibao.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityMyPingJia;
import com.ixvonix.yayibao.activity.ActivityMyYuyue;
import com.ixvonix.yayibao.activity.ActivityYuYue;
import com.ixvonix.yayibao.activity.ActivityYuyueDeatil;
import com.ixvonix.yayibao.activity.PingLun;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My bookings, their detail, and rating a visit. */
public class BookingsTest extends MineTest {

	/**
	 * Waits until at least one row has loaded, so callers must create bookings first.
	 */
	private ListView myBookings() {
		ActivityMyYuyue a = Robolectric.buildActivity(ActivityMyYuyue.class).setup().get();
		ListView lv = list(a, R.id.listview);
		idleUntil(() -> rows(lv) > 0);
		return lv;
	}

	private static String status(ListView lv, int i) {
		return text(row(lv, i), R.id.yuyue_status);
	}

	@Test
	public void listsMyBookingsNewestFirstAndOpensOne() throws Exception {
		JSONObject me = login();
		// One booking lies in the past and one far in the future. The future one sorts first with
		// the in-progress status, and the past one offers rating.
		JSONObject past = booking(me, "2015-3-30");
		booking(me, "2099-1-2");
		ListView lv = myBookings();
		assertEquals(2, rows(lv));
		assertEquals("进行中", status(lv, 0));
		assertEquals("立即评价", status(lv, 1));
		String doctor = server.table("doctors").get(0).getString("nickname");
		assertEquals(doctor, text(row(lv, 1), R.id.tv_username));

		// Row 1 is the past booking; its detail shows the date followed by the half-day slot.
		clickRow(lv, 1);
		Intent detail = started((ActivityMyYuyue) lv.getContext());
		assertEquals(ActivityYuyueDeatil.class.getName(), detail.getComponent().getClassName());
		ActivityYuyueDeatil d = Robolectric.buildActivity(ActivityYuyueDeatil.class, detail).setup().get();
		assertEquals("2015-3-30  上午", text(d, R.id.time));
		assertEquals("8421", text(d, R.id.yuyue_num));
		assertEquals(doctor, text(d, R.id.docname));
		click(d, R.id.yuyue_pingjia);
		Intent rate = started(d);
		assertEquals(ActivityMyPingJia.class.getName(), rate.getComponent().getClassName());
		// The rating screen receives the booking's id as rid.
		assertEquals(past.getString("id"), rate.getStringExtra("rid"));
	}

	@Test
	public void nextPageLoadsAtTheEnd() throws Exception {
		JSONObject me = login();
		// Twelve future bookings on distinct days: the first page shows 10, and scrolling to the
		// end fetches the other 2.
		for (int i = 0; i < 12; i++) {
			booking(me, "2099-1-" + (i + 1));
		}
		ListView lv = myBookings();
		assertEquals(10, rows(lv));
		scrollToEnd(lv);
		idleUntil(() -> rows(lv) == 12);
	}

	/**
	 * Fills both text fields and the star bar, then submits, returning the activity so that
	 * callers can wait for it to finish.
	 */
	private ActivityMyPingJia rating(String rid, String doctorText, float stars) {
		ActivityMyPingJia p = Robolectric.buildActivity(ActivityMyPingJia.class,
				new Intent().putExtra("rid", rid)).setup().get();
		((EditText) p.findViewById(R.id.pingjia_doc_editview)).setText(doctorText);
		((EditText) p.findViewById(R.id.pingjia_hos_editview)).setText("环境整洁");
		((RatingBar) p.findViewById(R.id.pingjia_ratingBar)).setRating(stars);
		click(p, R.id.pingjia_commit);
		return p;
	}

	@Test
	public void ratingIsStoredAndShownInReviewsStatusAndClinicStars() throws Exception {
		JSONObject me = login();
		JSONObject b = booking(me, "2015-3-30");
		ActivityMyPingJia p = rating(b.getString("id"), "医生很耐心", 5);
		// The screen finishes only after the rating is accepted, so the toast and the status are
		// read after that.
		idleUntil(p::isFinishing);
		assertEquals("评论成功！", toast());
		assertEquals("已完成", status(myBookings(), 0));
		ListView clinics = list(Robolectric.buildActivity(ActivityYuYue.class).setup().get(), R.id.yuyue_listview);
		idleUntil(() -> rows(clinics) > 0);
		assertEquals("南山牙科诊所", text(row(clinics, 0), R.id.yuyue_yiyuan_name));
		assertEquals("★★★★★", text(row(clinics, 0), R.id.yuyue_start)); // its ratings 4, 5 and this 5

		PingLun reviews = Robolectric.buildActivity(PingLun.class,
				new Intent().putExtra("hid", b.getString("hid"))).setup().get();
		ListView lv = list(reviews, R.id.pinglun_xlistview);
		idleUntil(() -> rows(lv) > 0);
		assertEquals("环境整洁", text(row(lv, 0), R.id.pinglun_list_pinglun));
		assertEquals("小白", text(row(lv, 0), R.id.pinglun_list_username));

		// A second rating for the same booking is refused with the server's message.
		rating(b.getString("id"), "再评一次", 5);
		idleUntil(() -> "您已评价过了".equals(toast()));
	}

	@Test
	public void ratingNeedsDoctorTextAndStars() throws Exception {
		JSONObject b = booking(login(), "2015-3-30");
		// Empty doctor text is checked first, then a zero rating. Neither attempt reaches storage,
		// so no evaluation row exists for the booking.
		rating(b.getString("id"), "", 4);
		assertEquals("亲，你还没评价医生哟！", toast());
		rating(b.getString("id"), "很好", 0);
		assertEquals("亲，你还没给评价等级哟，最低为一星！", toast());
		assertTrue(server.where("evaluations", "rid", b.getString("id")).isEmpty());
	}
}
