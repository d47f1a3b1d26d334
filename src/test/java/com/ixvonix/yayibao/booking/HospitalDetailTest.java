/*
 * Exercises the hospital detail screen and the screens it opens: introduction, reviews, offers and
 * the transit route, plus the route adapter on its own. detail() rebuilds the map a list row would
 * hand on from the server's record for hospital 1 and waits for the doctor grid. pullUp fires the
 * pull-up listener of the pull-to-refresh library directly, and opens clicks a control and checks
 * which screen it started. The paging tests first insert ten rows so that one full page comes back
 * and a pull-up appends the two seeded rows left over.
 */
package com.ixvonix.yayibao.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.ActivityHospitalDel;
import com.ixvonix.yayibao.activity.ActivityJianJie;
import com.ixvonix.yayibao.activity.ActivityWebView;
import com.ixvonix.yayibao.activity.ActivityYouHui;
import com.ixvonix.yayibao.activity.PingLun;
import com.ixvonix.yayibao.activity.share.CustomShareBoard;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.ixvonix.yayibao.baiduroute.RouteAdapter;
import com.ixvonix.yayibao.baiduroute.RouteDemo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

/** The hospital detail and the screens it opens: introduction, reviews, offers, route. */
public class HospitalDetailTest extends BookingTest {

	/** the detail of hospital 1 as a list row hands it on, its doctors loaded */
	private ActivityHospitalDel detail() throws Exception {
		// Only these keys are copied, all as strings, so the screen gets the same shape of map a
		// list row hands on.
		JSONObject h = server.find("hospitals", "hid", "1");
		HashMap<String, String> data = new HashMap<String, String>();
		for (String k : new String[] { "hid", "hospitalname", "borough", "order", "evaluate", "addr", "worktime",
				"introduction", "lat", "lng" }) {
			data.put(k, h.getString(k));
		}
		// The distance goes in as ready text, so the screen shows 12.6km as given.
		data.put("distance", "12.6km");
		ActivityHospitalDel a = Robolectric.buildActivity(ActivityHospitalDel.class,
				new Intent().putExtra("data", data)).setup().get();
		GridView doctors = (GridView) a.findViewById(R.id.doc_griview);
		// Returns only once at least one doctor is in the grid.
		idleUntil(() -> doctors.getAdapter().getCount() > 0);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView ptr) throws Exception {
		// The listener field is private to the library, so it is read by reflection; a renamed
		// field throws NoSuchFieldException, and a screen that set no OnRefreshListener2 leaves it
		// null.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	/**
	 * Fails unless the click started exactly the given screen, and returns that intent so its
	 * extras can be checked.
	 */
	private static Intent opens(ActivityHospitalDel a, int id, Class<?> screen) {
		click(a, id);
		Intent next = started(a);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void detailShowsPicturesStarsVisitsAndDoctors() throws Exception {
		ActivityHospitalDel a = detail();
		// The name and the district in brackets are joined by two spaces; the rating shows as four
		// filled stars out of five.
		assertEquals("南山牙科诊所  (南山区)", text(a, R.id.jieshao_hospital_name));
		assertEquals("★★★★☆", text(a, R.id.near_yiyuan_star));
		assertEquals("120", text(a, R.id.jieshao_people_num));
		assertEquals("2条评价", text(a, R.id.hospital_pingjia_num));
		// The two stored pictures give two pager pages and two indicator children.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.jieshao_hospital_img)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.mNumLayout)).getChildCount());

		GridView doctors = (GridView) a.findViewById(R.id.doc_griview);
		assertEquals(2, doctors.getAdapter().getCount());
		assertEquals("李医生", text(doctors.getAdapter().getView(0, null, doctors), R.id.doc_name));
		// Grid position 1 is the second doctor, so the profile opens with did "2".
		doctors.performItemClick(null, 1, 1);
		Intent doc = started(a);
		assertEquals(ActivityDocInfo.class.getName(), doc.getComponent().getClassName());
		assertEquals("2", doc.getStringExtra("did"));
	}

	@Test
	public void collectNeedsLoginAndIsKeptOnce() throws Exception {
		ActivityHospitalDel a = detail();
		// Collecting needs login first; then one type "2" row for hospital 1 is stored, and a
		// second tap is refused, leaving one row in the table.
		click(a, R.id.jieshao_collect);
		idleUntil(() -> "请先登录".equals(toast()));

		JSONObject me = login();
		click(a, R.id.jieshao_collect);
		idleUntil(() -> "收藏成功".equals(toast()));
		JSONObject c = server.find("collections", "uid", me.getString("uid"));
		assertEquals("2", c.getString("type"));
		assertEquals("1", c.getString("cid"));
		click(a, R.id.jieshao_collect);
		idleUntil(() -> "您已收藏过了".equals(toast()));
		assertEquals(1, server.table("collections").size());
	}

	@Test
	public void buttonsShareShowHoursAndOpenTheHospitalsScreens() throws Exception {
		ActivityHospitalDel a = detail();
		click(a, R.id.jieshao_fenxiang);
		// Sharing opens a popup window of the share board type.
		assertTrue(popup() instanceof CustomShareBoard);
		click(a, R.id.jieshao_time);
		Dialog hours = ShadowDialog.getLatestDialog();
		// The hours dialog shows the stored worktime and closes on its OK control.
		assertEquals("周一至周日 9:00-18:00", text(hours.findViewById(R.id.show_text), R.id.show_text));
		hours.findViewById(R.id.show_ok).performClick();
		assertTrue(!hours.isShowing());

		assertEquals("1", opens(a, R.id.jieshao_jianjie, ActivityJianJie.class).getStringExtra("hid"));
		assertEquals("1", opens(a, R.id.jieshao_pingjia, PingLun.class).getStringExtra("hid"));
		// youhui and zhilu are click handlers called directly with a null view; the route intent's
		// point map ends at the hospital's latitude and name.
		a.youhui(null);
		assertEquals(ActivityYouHui.class.getName(), started(a).getComponent().getClassName());
		a.zhilu(null);
		HashMap<?, ?> point = (HashMap<?, ?>) started(a).getSerializableExtra("point");
		assertEquals("22.533", point.get("end_lat"));
		assertEquals("南山牙科诊所", point.get("hospitalname"));
	}

	@Test
	public void introductionShowsLicenceAndDoctors() {
		ActivityJianJie a = Robolectric.buildActivity(ActivityJianJie.class, new Intent().putExtra("hid", "1"))
				.setup().get();
		ListView doctors = (ListView) a.findViewById(R.id.jianjie_doc_list);
		idleUntil(() -> doctors.getAdapter() != null);
		assertEquals("南山牙科诊所简介", text(a, R.id.jianjie_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.yingye_line).getVisibility());
		assertEquals(2, doctors.getAdapter().getCount());
		assertEquals("王医生", text(doctors.getAdapter().getView(1, null, doctors), R.id.jianjie_list_name));
	}

	@Test
	public void reviewsNewestFirstAndPullUpAppendsTheNextPage() throws Exception {
		// Ten inserted reviews plus the two seeded for hospital 1 make twelve: page one shows ten
		// with the last inserted on top, and the pull-up appends the two seeded reviews.
		for (int i = 0; i < 10; i++) {
			server.insert("evaluations", new JSONObject().put("uid", "900").put("nickname", "小王").put("hid", "1")
					.put("evaluation", "第" + i + "条").put("time", "2015-04-01 10:00"));
		}
		PingLun a = Robolectric.buildActivity(PingLun.class, new Intent().putExtra("hid", "1")).setup().get();
		ListView lv = list(a, R.id.pinglun_xlistview);
		idleUntil(() -> rows(lv) == 10);
		assertEquals("第9条", text(row(lv, 0), R.id.pinglun_list_pinglun));
		pullUp((PullToRefreshListView) a.findViewById(R.id.pinglun_xlistview));
		idleUntil(() -> rows(lv) == 12);
		assertEquals("对孩子很耐心。", text(row(lv, 10), R.id.pinglun_list_pinglun));
		assertEquals("豆豆妈", text(row(lv, 10), R.id.pinglun_list_username));
	}

	@Test
	public void offersListPullUpAppendsAndOpenTheirPage() throws Exception {
		// Ten offers are inserted with sort "9"; page one leads with the seeded offer, and after
		// the pull-up the twelfth row is the last inserted one.
		for (int i = 0; i < 10; i++) {
			server.insert("offers", new JSONObject().put("hid", "1").put("title", "优惠" + i).put("content", "")
					.put("sort", "9").put("time", "2015-04-0" + i));
		}
		ActivityYouHui a = Robolectric.buildActivity(ActivityYouHui.class, new Intent().putExtra("hid", "1"))
				.setup().get();
		ListView lv = list(a, R.id.kepu_cj_listview);
		idleUntil(() -> rows(lv) == 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.youhui_head).getVisibility());
		pullUp((PullToRefreshListView) a.findViewById(R.id.kepu_cj_listview));
		idleUntil(() -> rows(lv) == 12);
		assertEquals("优惠9", text(row(lv, 11), R.id.kepu_listitem_title));
		assertEquals("种植牙八折", text(row(lv, 0), R.id.kepu_listitem_title));
		clickRow(lv, 0);
		Intent web = started(a);
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		// The offer row hands on a map whose url is opened with URL.openStream, and the page read
		// to its end must contain the offer's title and content.
		String url = (String) ((HashMap<?, ?>) web.getSerializableExtra("data")).get("url");
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("种植牙八折") && page.contains("三月内预约种植牙享八折优惠。"));
		}
	}

	@Test
	public void routeListsTheTransitLinesToTheHospital() {
		// The map mirrors the route intent the detail screen sends, with the start at the saved 深圳
		// position.
		HashMap<String, String> point = new HashMap<String, String>();
		point.put("local_city", "深圳市");
		point.put("start_lat", "22.540");
		point.put("start_lng", "114.050");
		point.put("end_lat", "22.533");
		point.put("end_lng", "113.930");
		point.put("hospitalname", "南山牙科诊所");
		RouteDemo a = Robolectric.buildActivity(RouteDemo.class, new Intent().putExtra("point", point)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.route_listview);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals("终点：南山牙科诊所", text(a, R.id.route_end));
		// The route search yields a single line, titled as direct with its length in kilometres.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("直达线路（12.3公里）", text(row(lv, 0), R.id.route_title));
	}

	@Test
	public void routeRowNamesEveryBusAndSubwayLineInOrder() {
		// A hand-built line of three steps checks the adapter's naming without a route search; the
		// vehicle titles appear in step order, joined by 转 with five spaces on each side.
		TransitRouteLine line = new TransitRouteLine();
		line.getAllStep().add(new TransitStep(TransitRouteStepType.BUSLINE, new VehicleInfo("M390")));
		line.getAllStep().add(new TransitStep(TransitRouteStepType.SUBWAY, new VehicleInfo("地铁1号线")));
		line.getAllStep().add(new TransitStep(TransitRouteStepType.BUSLINE, new VehicleInfo("B796")));
		RouteAdapter adapter = new RouteAdapter(app(), Collections.singletonList(line));
		assertEquals("M390     转     地铁1号线     转     B796",
				text(adapter.getView(0, null, null), R.id.route_title));
	}
}
