/*
 * Shared helpers for the booking tests: a saved location in the location preferences, and ways to
 * read and click list rows. list unwraps a pull-to-refresh wrapper. row and clickRow take indexes
 * that count data rows only and add the header count to reach the list position.
 */
package com.ixvonix.yayibao.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.AppTest;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the booking area's tests: a device located in 深圳, and the rows of a list. */
public abstract class BookingTest extends AppTest {

	protected static void locatedInShenzhen() {
		// Coordinates are stored as strings, with the city name under weizhi.
		app().getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("lat", "22.540")
				.putString("lng", "114.050").putString("weizhi", "深圳市").commit();
	}

	protected static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Pull-to-refresh screens keep the real ListView inside the wrapper; any other view with
		// that id must itself be a ListView, or the cast fails.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	protected static int rows(ListView lv) {
		// Headers and footers are part of getCount, so a list with 12 items, one header and one
		// footer gives 14 - 1 - 1 = 12.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** the row view of row i, as the list's adapter draws it */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void clickRow(ListView lv, int i) {
		int pos = i + lv.getHeaderViewsCount();
		// The item id is taken at the same shifted position, so click listeners see the adapter's
		// own id.
		lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
	}

	protected static android.widget.PopupWindow popup() {
		return shadowOf((Application) app()).getLatestPopupWindow();
	}
}
