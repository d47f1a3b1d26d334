/*
 * Drives the two hospital lists, the booking list and the nearby clinics, plus the district popup
 * and the full city list, against hospital records held by server. open builds a screen and waits
 * for its first rows. addClinics copies a seeded clinic under new ids so pages fill up, and
 * reachEnd calls the scroll callbacks of the pull-to-refresh view so the screen asks for its next
 * page. Most tests save a location in 深圳 first, and pages hold ten rows, so twelve clinics make
 * one full page and a second of two.
 */
package com.ixvonix.yayibao.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityCityAll;
import com.ixvonix.yayibao.activity.ActivityHospitalDel;
import com.ixvonix.yayibao.activity.ActivityHuiYuan;
import com.ixvonix.yayibao.activity.ActivityNearTooth;
import com.ixvonix.yayibao.activity.ActivityYuYue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

/** The hospital lists (booking list, nearby clinics), their sorting, search, paging, and the city and district pickers. */
public class HospitalListTest extends BookingTest {

	/**
	 * Returns the list, not the screen; callers reach the screen again through the list's context.
	 */
	private ListView open(Class<? extends android.app.Activity> screen, Intent intent, int listId) {
		android.app.Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		ListView lv = list(a, listId);
		idleUntil(() -> rows(lv) > 0);
		return lv;
	}

	private static String name(ListView lv, int i) {
		return text(row(lv, i), R.id.yuyue_yiyuan_name);
	}

	@Test
	public void bookingListShowsTheCitysHospitalsNearestFirstAndOpensBooking() {
		locatedInShenzhen();
		ListView lv = open(ActivityYuYue.class, null, R.id.yuyue_listview);
		// Four seeded clinics are in the city, nearest first, so the top row is 0.5km away with
		// five stars.
		assertEquals(4, rows(lv));
		assertEquals("福田口腔医院", name(lv, 0));
		assertEquals("0.5km", text(row(lv, 0), R.id.yuyue_yiyuan_distance));
		assertEquals("★★★★★", text(row(lv, 0), R.id.yuyue_start));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.yuyue_now).getVisibility());

		// A booking list row opens the booking form with that clinic's hid.
		clickRow(lv, 0);
		Intent next = started((ActivityYuYue) lv.getContext());
		assertEquals(ActivityHuiYuan.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("hid"));
	}

	@Test
	public void sortMenuReordersByRatingFromPageOneAndALaterSearchFilters() throws Exception {
		locatedInShenzhen();
		ListView lv = openTwoPages();
		ActivityYuYue a = (ActivityYuYue) lv.getContext();
		click(a, R.id.yuyue_paixu_text);
		// The sort menu is the popup's content view, a list whose second entry is the
		// highest-rating order.
		ListView menu = (ListView) popup().getContentView();
		assertEquals("评分最高", ((TextView) menu.getAdapter().getView(1, null, menu)).getText().toString());
		menu.performItemClick(null, 1, 1);
		idleUntil(() -> rows(lv) == 10); // page 1 in the new order, the rows shown before cleared
		// After the re-sort the same clinic still leads, and the sort control shows the chosen
		// order.
		assertEquals("福田口腔医院", name(lv, 0));
		assertEquals("评分最高", text(a, R.id.yuyue_paixu_text));

		// The search bar is opened first; the term typed afterwards replaces the sorted pages with
		// the single matching clinic.
		click(a, R.id.zixun_serach_head);
		((TextView) a.findViewById(R.id.yuyue_sousuo)).setText("罗湖");
		click(a, R.id.yuyue_sousuo_btn);
		idleUntil(() -> rows(lv) == 1);
		assertEquals("罗湖微笑齿科", name(lv, 0));
	}

	/** n more clinics in 深圳, farthest of all (copies of 蛇口海湾口腔) */
	private void addClinics(int from, int n) throws Exception {
		// Each copy comes from a string round trip of clinic 4's record, so changing it leaves
		// clinic 4 untouched; ids are "10" followed by the index, so from 16 gives "1016".
		for (int i = from; i < from + n; i++) {
			server.insert("hospitals", new JSONObject(server.find("hospitals", "hid", "4").toString())
					.put("hid", "10" + i).put("hospitalname", "分院" + i));
		}
	}

	/** the list scrolled so that its last row shows and the scroll stops there */
	private static void reachEnd(android.app.Activity a, int id) {
		// The visible window is set to the last two of getCount items and the scroll is then made
		// idle, the two calls a real scroll to the end would deliver.
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
		ListView lv = ptr.getRefreshableView();
		((AbsListView.OnScrollListener) ptr).onScroll(lv, lv.getCount() - 2, 2, lv.getCount());
		((AbsListView.OnScrollListener) ptr).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the booking list of 12 clinics in 深圳, scrolled to its end so that page 2 is added */
	private ListView openTwoPages() throws Exception {
		// Eight copies and the four seeded clinics make twelve, ten on page one.
		addClinics(0, 8);
		ListView lv = open(ActivityYuYue.class, null, R.id.yuyue_listview);
		assertEquals(10, rows(lv));
		reachEnd((ActivityYuYue) lv.getContext(), R.id.yuyue_listview);
		// Reaching the end adds page 2's last two rows.
		idleUntil(() -> rows(lv) == 12);
		return lv;
	}

	@Test
	public void reachingTheEndAgainWhileAPageLoadsOrAfterTheLastAsksForTheNextPageOnce() throws Exception {
		locatedInShenzhen();
		addClinics(0, 16); // two full pages
		ListView lv = open(ActivityNearTooth.class, null, R.id.near_listview);
		ActivityNearTooth a = (ActivityNearTooth) lv.getContext();
		reachEnd(a, R.id.near_listview);
		reachEnd(a, R.id.near_listview); // page 2 still loading
		// A second load of page 2 would push the count past 20, so the wait shows it was asked for
		// once.
		idleUntil(() -> rows(lv) == 20);
		reachEnd(a, R.id.near_listview); // page 3: none yet
		// With no third page the screen toasts that all data is loaded; a later reach to the end
		// must still ask again, so the clinic added afterwards becomes row 21.
		idleUntil(() -> "已加载全部数据！".equals(toast()));
		addClinics(16, 1);
		reachEnd(a, R.id.near_listview);
		idleUntil(() -> rows(lv) == 21);
		assertEquals("分院16", name(lv, 20));
	}

	@Test
	public void searchSendsTheTermAsTyped() throws Exception {
		locatedInShenzhen();
		// The name holds an ampersand and a space, so the search finds it only if the term reaches
		// the server unchanged.
		server.insert("hospitals", new JSONObject(server.find("hospitals", "hid", "4").toString())
				.put("hid", "200").put("hospitalname", "A&B 口腔"));
		ListView lv = open(ActivityYuYue.class, null, R.id.yuyue_listview);
		ActivityYuYue a = (ActivityYuYue) lv.getContext();
		click(a, R.id.zixun_serach_head);
		((TextView) a.findViewById(R.id.yuyue_sousuo)).setText("A&B 口腔");
		click(a, R.id.yuyue_sousuo_btn);
		idleUntil(() -> rows(lv) == 1);
		assertEquals("A&B 口腔", name(lv, 0));
	}

	@Test
	public void theListsTakeTheSavedCityWhenTheLocationIsEmptyAndShowTheLocatedOne() {
		locatedInShenzhen();
		assertEquals("深圳市", text((ActivityYuYue) open(ActivityYuYue.class, null, R.id.yuyue_listview).getContext(),
				R.id.yuyue_city_text));
		// Emptying the located city makes both lists fall back to the city saved in Select_city,
		// which has a single clinic.
		app().getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("weizhi", "").commit();
		app().getSharedPreferences("Select_city", Context.MODE_PRIVATE).edit().putString("s_city", "广州").commit();
		assertEquals("天河口腔门诊", name(open(ActivityYuYue.class, null, R.id.yuyue_listview), 0));
		ListView near = open(ActivityNearTooth.class, null, R.id.near_listview);
		assertEquals(1, rows(near));
		assertEquals("天河口腔门诊", name(near, 0));
	}

	@Test
	public void reachingTheEndLoadsTheNextPageAndASearchStartsOver() throws Exception {
		locatedInShenzhen();
		ListView lv = openTwoPages();
		ActivityYuYue a = (ActivityYuYue) lv.getContext();
		click(a, R.id.zixun_serach_head);
		// The search bar must be visible before a term is typed into it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.yuyue_sousuo_rela).getVisibility());
		((TextView) a.findViewById(R.id.yuyue_sousuo)).setText("罗湖");
		click(a, R.id.yuyue_sousuo_btn);
		idleUntil(() -> rows(lv) == 1);
		assertEquals("罗湖微笑齿科", name(lv, 0));
	}

	@Test
	public void nearbyClinicsOpenTheHospitalDetail() {
		locatedInShenzhen();
		ListView lv = open(ActivityNearTooth.class, null, R.id.near_listview);
		// Nearby rows hide the book-now control but keep its space.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.yuyue_now).getVisibility());
		clickRow(lv, 2); // 福田, 罗湖, 南山 ...
		Intent next = started((ActivityNearTooth) lv.getContext());
		assertEquals(ActivityHospitalDel.class.getName(), next.getComponent().getClassName());
		// The detail screen gets the row's data as a serializable map of string values.
		HashMap<?, ?> data = (HashMap<?, ?>) next.getSerializableExtra("data");
		assertEquals("南山牙科诊所", data.get("hospitalname"));
		assertEquals("22.533", data.get("lat"));
	}

	@Test
	public void districtPopupFromCityJsonReloadsTheListForTheDistrict() {
		locatedInShenzhen();
		ListView lv = open(ActivityNearTooth.class, null, R.id.near_listview);
		ActivityNearTooth a = (ActivityNearTooth) lv.getContext();
		click(a, R.id.near_city_text);
		View pop = popup().getContentView();
		// The popup names the city without 市 and lists six districts; picking the second one
		// finishes the list screen and restarts it with that borough.
		assertEquals("当前城市：深圳", text(pop, R.id.tv_city_local));
		GridView grid = (GridView) pop.findViewById(R.id.city_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		View nanshan = grid.getAdapter().getView(1, null, grid);
		assertEquals("南山区", text(nanshan, R.id.city_item));
		grid.performItemClick(nanshan, 1, 0);
		assertTrue(a.isFinishing());
		Intent next = started(a);
		assertEquals("南山区", next.getStringExtra("borough"));

		// The reopened list holds only that district's two clinics and titles itself
		// city-district.
		ListView district = open(ActivityNearTooth.class, next, R.id.near_listview);
		assertEquals(2, rows(district));
		ActivityNearTooth again = (ActivityNearTooth) district.getContext();
		assertEquals("深圳市-南山区", text(again, R.id.near_city_text));
		click(again, R.id.near_city_text); // a second pick: the popup still knows the city
		assertEquals("当前城市：深圳", text(popup().getContentView(), R.id.tv_city_local));
		// A booking list built from the same borough intent must still know the city for its
		// popup.
		ActivityYuYue booking = Robolectric.buildActivity(ActivityYuYue.class, next).setup().get();
		click(booking, R.id.yuyue_city_text);
		assertEquals("当前城市：深圳", text(popup().getContentView(), R.id.tv_city_local));
	}

	@Test
	public void cityListReopensTheListScreenForThePickedCity() {
		locatedInShenzhen();
		ListView lv = open(ActivityYuYue.class, null, R.id.yuyue_listview);
		ActivityYuYue a = (ActivityYuYue) lv.getContext();
		click(a, R.id.yuyue_city_text);
		// The change-city control in the popup opens the full city list.
		popup().getContentView().findViewById(R.id.tv_city_change).performClick();
		Intent all = started(a);
		assertEquals(ActivityCityAll.class.getName(), all.getComponent().getClassName());

		ActivityCityAll c = Robolectric.buildActivity(ActivityCityAll.class, all).setup().get();
		assertEquals("当前城市：深圳", text(c, R.id.city_all_local));
		ExpandableListView cities = (ExpandableListView) c.findViewById(R.id.city_all_list);
		cities.expandGroup(2); // 广东: 深圳, 广州
		// With group 2 expanded and the two groups before it closed, flat position 4 is group 2's
		// second child.
		cities.performItemClick(null, 4, 0);
		Intent back = started(c);
		assertEquals(ActivityYuYue.class.getName(), back.getComponent().getClassName());
		// The picked city goes back to the booking list as s_city and is also kept in the
		// Select_city preferences.
		assertEquals("广州", back.getStringExtra("s_city"));

		ListView guangzhou = open(ActivityYuYue.class, back, R.id.yuyue_listview);
		assertEquals(1, rows(guangzhou));
		assertEquals("天河口腔门诊", name(guangzhou, 0));
		assertEquals("广州", app().getSharedPreferences("Select_city", Context.MODE_PRIVATE).getString("s_city", ""));
	}
}
