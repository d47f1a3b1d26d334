/*
 * Tests the collections screen. Its two tabs are inspected through Robolectric's shadow tab specs,
 * and the activity each tab would host is built from the intent it holds. Each list shows the
 * collected clinic or doctor and opens its page. A second test checks that reaching the end of the
 * doctor list while a pull-down refresh is still running neither drops nor repeats a page.
 */
package com.ixvonix.yayibao.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.ActivityHospitalDel;
import com.ixvonix.yayibao.activity.ActivityMyCollect;
import com.ixvonix.yayibao.activity.CollectDocter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.HashMap;

/** My collections: the clinic and doctor tabs. */
public class CollectTest extends MineTest {

	/** the tab's indicator shows its label; its screen is started with the intent the tab holds */
	@SuppressWarnings("unchecked")
	private static Activity tab(ActivityMyCollect a, String tag, String label) throws Exception {
		// The tab host's shadow finds the spec by tag, and a second extract reaches that spec's
		// shadow, which exposes the indicator view and the content intent.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(a.getTabHost())).getSpecByTag(tag));
		assertEquals(label, text(spec.getIndicatorAsView(), R.id.zijian_tab_adult));
		Intent open = spec.getContentAsIntent();
		// The class named in the intent is loaded so that Robolectric can build it with the same
		// intent the tab holds.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tabsListCollectedClinicsAndDoctorsAndOpenThem() throws Exception {
		JSONObject me = login();
		JSONObject hos = server.table("hospitals").get(0);
		JSONObject doc = server.table("doctors").get(0);
		// Type "2" with a hid as cid is the clinic collection, and type "3" with a doctor's uid is
		// the doctor one, as the two tabs below confirm.
		server.insert("collections", new JSONObject().put("uid", me.getString("uid")).put("type", "2")
				.put("cid", hos.getString("hid")).put("time", "2015-03-01"));
		server.insert("collections", new JSONObject().put("uid", me.getString("uid")).put("type", "3")
				.put("cid", doc.getString("uid")).put("time", "2015-03-02"));

		ActivityMyCollect a = Robolectric.buildActivity(ActivityMyCollect.class).setup().get();
		assertEquals("我的收藏", text(a, R.id.tv_title));
		Activity clinics = tab(a, "tab1", "诊所");
		ListView lv = list(clinics, R.id.content_wenwne_xlistview);
		idleUntil(() -> rows(lv) == 1);
		// Adding getHeaderViewsCount skips the header, so this reads the first data row's map.
		HashMap<String, String> row = (HashMap<String, String>) lv.getItemAtPosition(lv.getHeaderViewsCount());
		assertEquals(hos.getString("hospitalname"), row.get("hospitalname"));
		clickRow(lv, 0);
		Intent open = started(clinics);
		assertEquals(ActivityHospitalDel.class.getName(), open.getComponent().getClassName());
		assertEquals(hos.getString("hid"), ((HashMap<String, String>) open.getSerializableExtra("data")).get("hid"));

		Activity doctors = tab(a, "tab2", "医生");
		ListView dl = list(doctors, R.id.content_wenwne_xlistview);
		idleUntil(() -> rows(dl) == 1);
		assertEquals(doc.getString("nickname"), text(row(dl, 0), R.id.docter_list_name));
		clickRow(dl, 0);
		open = started(doctors);
		assertEquals(ActivityDocInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(doc.getString("uid"), open.getStringExtra("did"));
	}

	@Test
	public void endOfListReachedDuringARefreshLoadsEachPageOnce() throws Exception {
		JSONObject me = login();
		// Adds four collections for every doctor; all then counts every collection this user has.
		for (JSONObject doc : server.table("doctors")) {
			for (int i = 0; i < 4; i++) {
				server.insert("collections", new JSONObject().put("uid", me.getString("uid")).put("type", "3")
						.put("cid", doc.getString("uid")).put("time", "2015-03-0" + (i + 1)));
			}
		}
		int all = server.where("collections", "uid", me.getString("uid")).size();
		ListView lv = list(Robolectric.buildActivity(CollectDocter.class).setup().get(), R.id.content_wenwne_xlistview);
		idleUntil(() -> rows(lv) == 10);
		// The pull-down starts a refresh, and the scroll to the end asks for the next page while
		// it runs. The wait ends only when the refresh is over and every collection is shown.
		PullToRefreshListView ptr = pullDown(lv);
		scrollToEnd(lv);
		idleUntil(() -> !ptr.isRefreshing() && rows(lv) >= all);
		// After another wall-clock second for any late reply, the count must still equal all; a
		// larger count would mean a page was appended twice.
		long end = System.currentTimeMillis() + 1000; // both replies have come
		idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(all, rows(lv));
	}
}
