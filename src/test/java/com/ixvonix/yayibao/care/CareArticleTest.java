/*
 * Robolectric tests for the care article screens: the tab host switching between its two sections,
 * the common-disease list opening a web page, the article list paging on scroll, and the older
 * list paging from its footer. Each test builds an activity, then waits with idleUntil until the
 * adapter reaches the row count that the seeded server data gives. It then reads row titles
 * through title and checks the intent the activity started. get fetches the real page behind a
 * started url so its body can be checked, and tenMoreArticles adds rows before an activity is
 * built so that its first load already sees a second page.
 */
package com.ixvonix.yayibao.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityKePu;
import com.ixvonix.yayibao.activity.ActivityKePuCJ;
import com.ixvonix.yayibao.activity.ActivityKePuHY;
import com.ixvonix.yayibao.activity.ActivityKePuKP;
import com.ixvonix.yayibao.activity.ActivityWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class CareArticleTest extends AppTest {

	/**
	 * Reads the whole response body at url as UTF-8. Try-with-resources closes the stream even
	 * when reading fails, and any I/O failure propagates to the test. CareToothTest and
	 * CareWenJuanTest reuse it to check result pages.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the title shown in row i of a list whose adapter wraps KePuCjAdapter rows */
	static String title(ListView lv, int i) {
		// Builds a fresh row view for position i from the list's own adapter, so positions count
		// any header view; in these lists position 1 is the first data row.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.kepu_listitem_title)).getText()
				.toString();
	}

	@Test
	public void kepuSwitchesTabs() {
		ActivityKePu a = Robolectric.buildActivity(ActivityKePu.class).setup().get();
		TabHost tabs = a.getTabHost();
		// The activity opens on tag "a". Clicking btn_kpwz must move it to "b", set the title and
		// flip which of the two buttons is selected.
		assertEquals("a", tabs.getCurrentTabTag());
		click(a, R.id.btn_kpwz);
		assertEquals("b", tabs.getCurrentTabTag());
		assertEquals("科普文章", text(a, R.id.tv_title));
		assertTrue(a.findViewById(R.id.btn_kpwz).isSelected() && !a.findViewById(R.id.btn_cjyb).isSelected());
	}

	@Test
	public void commonDiseasesOpenArticlePage() throws Exception {
		ActivityKePuCJ a = Robolectric.buildActivity(ActivityKePuCJ.class).setup().get();
		// getRefreshableView gives the inner ListView that holds the adapter and its rows.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.kepu_cj_listview)).getRefreshableView();
		idleUntil(() -> lv.getAdapter().getCount() == 4); // header + 2 rows + footer
		assertEquals("龋齿：牙齿上的小黑洞", title(lv, 1));
		// Position and id 1 select the first data row, just past the header.
		lv.performItemClick(null, 1, 1);
		Intent next = started(a);
		assertEquals(ActivityWebView.class.getName(), next.getComponent().getClassName());
		HashMap<?, ?> data = (HashMap<?, ?>) next.getSerializableExtra("data");
		assertEquals("常见牙病", data.get("s_title"));
		assertTrue(get((String) data.get("url")).contains("龋齿是细菌分解糖类产酸"));
	}

	@Test
	public void articlesPageOnAtTheLastRow() throws Exception {
		// Seeding comes before the activity is built, because its first load is what reads the
		// first page.
		tenMoreArticles();
		ActivityKePuKP a = Robolectric.buildActivity(ActivityKePuKP.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.kepu_cj_listview);
		ListView lv = ptr.getRefreshableView();
		// 12 is the header, a first page of 10 and the footer; the final count of 14 shows that 12
		// articles of this type exist in all.
		idleUntil(() -> lv.getAdapter().getCount() == 12);
		// Feeds the wrapper a scroll whose visible range ends at the last item (first 0, 12
		// visible, 12 total), then an idle scroll state, as when a user stops at the bottom.
		ptr.onScroll(lv, 0, 12, 12);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> lv.getAdapter().getCount() == 14);
		// Row 1 still holds the first seeded article, and row 12, just before the footer, holds
		// the last inserted one, so the new page was appended rather than replacing the first.
		assertEquals("巴氏刷牙法", title(lv, 1));
		assertEquals("文章9", title(lv, 12));
	}

	@Test
	public void olderListShowsArticles() {
		ActivityKePuHY a = Robolectric.buildActivity(ActivityKePuHY.class).setup().get();
		ListView lv = a.findViewById(R.id.kepu_cj_listview);
		// The adapter is fetched once, so the wait relies on this same instance being filled in
		// place.
		ListAdapter rows = lv.getAdapter();
		idleUntil(() -> rows.getCount() == 4); // header + 2 rows + footer
		assertEquals("牙线怎么用", title(lv, 2));
	}

	@Test
	public void olderListAppendsTheNextPageAtTheFooter() throws Exception {
		tenMoreArticles();
		ActivityKePuHY a = Robolectric.buildActivity(ActivityKePuHY.class).setup().get();
		ListView lv = a.findViewById(R.id.kepu_cj_listview);
		idleUntil(() -> lv.getAdapter().getCount() == 12); // header + a page of 10 + footer
		// Position 11 is the footer; its view is clicked directly rather than through the list's
		// item click.
		lv.getAdapter().getView(11, null, lv).performClick(); // the footer's "查看更多"
		idleUntil(() -> lv.getAdapter().getCount() == 14);
		assertEquals("巴氏刷牙法", title(lv, 1));
		assertEquals("文章9", title(lv, 12));
	}

	/** ten more articles of type 2 (文章0..文章9), so its list has a second page */
	private void tenMoreArticles() throws Exception {
		// nid is "9" + i, giving "90" to "99", and typeid "2" places the rows in the list that
		// both paging tests read.
		for (int i = 0; i < 10; i++) {
			server.insert("articles", new JSONObject().put("nid", "9" + i).put("typeid", "2").put("title", "文章" + i)
					.put("thumb", "t.png").put("content", "").put("isshow", "1").put("views", "0").put("likes", "0")
					.put("time", "2015-07-01"));
		}
	}
}
