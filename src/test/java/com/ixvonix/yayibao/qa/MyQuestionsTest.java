/*
 * Runs the asking user's own Q&A screens under Robolectric: each test logs in, seeds rows through
 * QaTest, builds an activity, waits with idleUntil for its lists, then checks row views and
 * started intents. tab builds each of ActivityMyAsk's tab screens from the intent its tab holds.
 * pullDown and shown let a test refresh a list as a user would, then read what its ListView last
 * counted.
 */
package com.ixvonix.yayibao.qa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityMyAsk;
import com.ixvonix.yayibao.activity.ActivityMyAskDetail;
import com.ixvonix.yayibao.activity.ActivityWodehuida;
import com.ixvonix.yayibao.activity.ActivityYinwenjiadaDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;

/** The user's own questions: the answered / unanswered tabs, accepting an answer, and the Q&A list. */
public class MyQuestionsTest extends QaTest {

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** the tab's screen, started with the intent the tab holds (its indicator shows the label) */
	static Activity tab(ActivityMyAsk a, String tag, String label) throws Exception {
		// The spec is read through the Robolectric shadows of the TabHost and of the spec itself,
		// found by the tag the screen gave the tab.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(a.getTabHost())).getSpecByTag(tag));
		assertEquals(label, text(spec.getIndicatorAsView(), R.id.zijian_tab_adult));
		// Building from that very intent passes on whatever extras the screen put on it; setup
		// runs the activity from create through resume.
		Intent open = spec.getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
				.setup().get();
	}

	@Test
	public void tabsSplitAnsweredFromUnansweredAndOpenTheDetail() throws Exception {
		JSONObject me = login();
		JSONObject answered = question(me, "智齿要不要拔", "2015-07-01 08:00:00");
		answer(answered, doctor().getString("uid"), "0", "建议拔");
		question(me, "牙齿发黄", "2015-07-02 08:00:00");

		ActivityMyAsk a = Robolectric.buildActivity(ActivityMyAsk.class).setup().get();
		assertEquals("我的问问", text(a, R.id.tv_title));
		Activity answeredTab = tab(a, "tab1", "已回答");
		ListView lv = list(answeredTab, R.id.myask_listview);
		// The list fills after setup returns, so the check waits for exactly one row rather than
		// reading at once.
		idleUntil(() -> rows(lv) == 1);
		assertEquals("智齿要不要拔", text(row(lv, 0), R.id.myask_list_title));
		assertEquals("回答：1", text(row(lv, 0), R.id.myask_list_answer));
		clickRow(lv, 0);
		Intent open = started(answeredTab);
		assertEquals(ActivityMyAskDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(answered.getString("id"), open.getStringExtra("id"));

		ListView un = list(tab(a, "tab2", "未回答"), R.id.myask_listview);
		idleUntil(() -> rows(un) == 1);
		assertEquals("牙齿发黄", text(row(un, 0), R.id.myask_list_title));
	}

	/** pulls the list down as a user does: its pull-down listener */
	@SuppressWarnings("unchecked")
	static void pullDown(Activity a, int id) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		// mOnRefreshListener2 is the library's private field for the two-callback listener.
		// Calling it runs what the screen registered without faking a drag, and throws
		// NullPointerException if the screen set only the one-callback listener.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullDownToRefresh(p);
	}

	/** the rows the list view itself was last told of */
	static int shown(ListView lv) {
		// ListView.getCount returns the count stored at setAdapter, at a data-set-changed notice
		// or at measure, not the adapter's live count. Unlike rows, it therefore shows whether the
		// list view was told of a change; one header, no footer and one data row give 2 − 1 − 0 =
		// 1.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void pullDownToAnEmptyFirstPageEmptiesBothTabs() throws Exception {
		JSONObject me = login();
		JSONObject answered = question(me, "智齿要不要拔", "2015-07-01 08:00:00");
		answer(answered, doctor().getString("uid"), "0", "建议拔");
		JSONObject open = question(me, "牙齿发黄", "2015-07-02 08:00:00");
		ActivityMyAsk a = Robolectric.buildActivity(ActivityMyAsk.class).setup().get();
		Activity answeredTab = tab(a, "tab1", "已回答");
		Activity openTab = tab(a, "tab2", "未回答");
		ListView lv = list(answeredTab, R.id.myask_listview);
		ListView un = list(openTab, R.id.myask_listview);
		idleUntil(() -> shown(lv) == 1 && shown(un) == 1);

		// This deletes the stored rows only because insert hands back the object the server keeps;
		// the open screens still show them until refreshed.
		server.table("questions").remove(answered);
		server.table("questions").remove(open);
		pullDown(answeredTab, R.id.myask_listview);
		pullDown(openTab, R.id.myask_listview);
		// Waiting on the adapters first lets the asserts below fail at once when a screen empties
		// its data without notifying its ListView.
		idleUntil(() -> rows(lv) == 0 && rows(un) == 0);
		assertEquals(0, shown(lv));
		assertEquals(0, shown(un));
	}

	@Test
	public void detailAcceptsAnAnswerAndClosesTheQuestion() throws Exception {
		JSONObject me = login();
		JSONObject q = question(me, "智齿要不要拔", "2015-07-01 08:00:00");
		JSONObject mine = answer(q, me.getString("uid"), "2", "补充：有点肿");
		JSONObject ans = answer(q, doctor().getString("uid"), "0", "建议拔");

		ActivityMyAskDetail a = Robolectric.buildActivity(ActivityMyAskDetail.class,
				new Intent().putExtra("id", q.getString("id"))).setup().get();
		ListView lv = list(a, R.id.myask_lv_comments);
		// Both answers carry the same fixed time; the test expects insertion order, with the
		// asker's reply at row 0 and the doctor's answer at row 1.
		idleUntil(() -> rows(lv) == 2);
		assertEquals("智齿要不要拔", text(a, R.id.myask_tv_title));
		assertEquals("小白", text(a, R.id.myask_tv_username));
		assertEquals("来自：李医生", text(row(lv, 1), R.id.myask_doc_address));

		row(lv, 0).findViewById(R.id.myask_ok).performClick();
		idleUntil(() -> "只能采纳医生的回答".equals(toast()));
		row(lv, 1).findViewById(R.id.myask_ok).performClick();
		idleUntil(() -> "采纳成功".equals(toast()));
		// These read the objects the test still holds, so they pass only when the server changes
		// the stored rows in place.
		assertEquals("1", ans.getString("isin"));
		assertEquals("0", mine.getString("isin"));
		assertEquals("1", q.getString("status"));
	}

	@Test
	public void myQaListShowsMyQuestionsAndOpensTheThread() throws Exception {
		JSONObject me = login();
		question(me, "第一个问题", "2015-07-01 08:00:00");
		JSONObject newer = question(me, "第二个问题", "2015-07-02 08:00:00");

		ActivityWodehuida a = Robolectric.buildActivity(ActivityWodehuida.class).setup().get();
		ListView lv = list(a, R.id.lv_list);
		idleUntil(() -> rows(lv) == 2);
		assertEquals("第二个问题", text(row(lv, 0), R.id.tv_content));
		assertEquals("小白", text(row(lv, 0), R.id.tv_nickname));
		clickRow(lv, 0);
		Intent open = started(a);
		assertEquals(ActivityYinwenjiadaDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(newer.getString("id"), open.getStringExtra("id"));
	}
}
