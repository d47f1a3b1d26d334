/*
 * Shared static helpers let the mine-area tests read and drive a pull-to-refresh list through the
 * ListView inside it. rows, row and clickRow count data items past the header views, and
 * scrollToEnd and pullDown feed the wrapper the scroll callbacks and touch events a user would
 * produce. booking adds a row to the fake server's bookings table for a given user, tied to the
 * first seeded doctor, so that table must not be empty.
 */
package com.ixvonix.yayibao.mine;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.AppTest;

import org.json.JSONObject;

/** The mine area's helpers: the rows of a pull-to-refresh list, and a booking as doctor/user_reserve stores it. */
abstract class MineTest extends AppTest {

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView lv) {
		// Header and footer views are adapter items too, so they are subtracted. Before any
		// adapter is set the count is 0, so polling loops can start before data arrives.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Index i counts data rows only, and the header count is added so i = 0 is the first real
		// row. A null convertView makes the adapter inflate a fresh, detached view.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** scrolls the list to its last row, as a finger would (the list's own last-item check runs) */
	static void scrollToEnd(ListView lv) {
		// The cast assumes the ListView sits two levels below its PullToRefreshListView, so the
		// wrapper is reached through the parent of its parent.
		PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		int n = lv.getAdapter().getCount();
		// First visible 0 with n visible out of n total says the last item is on screen. The idle
		// state change that follows is what lets the wrapper's end-of-list check run.
		ptr.onScroll(lv, 0, n, n);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** pulls the list down from its top and lets go, as a finger would (its refresh listener runs) */
	static PullToRefreshListView pullDown(ListView lv) {
		PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// About 100 moves of 10 px each take the finger from y = 10 to y = 1000, so the drag grows
		// step by step instead of jumping.
		for (int y = 10; y <= 1000; y += 10) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
		return ptr;
	}

	static void clickRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	JSONObject booking(JSONObject user, String date) throws Exception {
		JSONObject doc = server.table("doctors").get(0);
		// The doctor's uid and hid are both copied into the booking, so lookups by doctor or by
		// clinic find it. The object server.insert returns is passed back.
		return server.insert("bookings", new JSONObject().put("uid", user.getString("uid")).put("did", doc.getString("uid"))
				.put("hid", doc.getString("hid")).put("r_name", "白先生").put("r_time", date).put("day", "0")
				.put("time", "2015-03-01 10:00").put("status", "0").put("rpwd", "8421"));
	}
}
