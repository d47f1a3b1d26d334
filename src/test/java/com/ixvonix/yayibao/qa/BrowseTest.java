/*
 * Robolectric tests drive the answered-questions list: which rows it shows, where taps lead,
 * searching with the Enter key, and paging with a pull-up. Data is seeded with the QaTest helpers
 * question and answer, and the list is read through rows and row. pullUp gets the refresh listener
 * out of a private field by reflection and calls its pull-up method directly, without any touch
 * handling.
 */
package com.ixvonix.yayibao.qa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityDocInfo;
import com.ixvonix.yayibao.activity.ActivityMyWenWenOk;
import com.ixvonix.yayibao.activity.ActivityPhoneLogin;
import com.ixvonix.yayibao.activity.ActivityYinwenjiadaDetail;
import com.ixvonix.yayibao.activity.ActivityZiXun;
import com.ixvonix.yayibao.activity.ActivityZiXunGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Browsing and searching the answered questions. */
public class BrowseTest extends QaTest {

	@Test
	public void listShowsAnsweredQuestionsAndOpensThreadAndDoctor() throws Exception {
		JSONObject me = login();
		JSONObject doc = doctor();
		JSONObject q = question(me, "刷牙出血怎么办", "2015-07-01 08:00:00");
		answer(q, doc.getString("uid"), "0", "多半是牙龈炎");
		question(me, "没人回答的问题", "2015-07-02 08:00:00");

		ActivityZiXun a = Robolectric.buildActivity(ActivityZiXun.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zixun_listview);
		idleUntil(() -> rows(lv) == 3); // the two seeded ones and ours, not the unanswered one
		assertEquals("刷牙出血怎么办", text(row(lv, 0), R.id.zixun_item_wen));
		assertEquals("李医生", text(row(lv, 0), R.id.zixun_item_name));
		assertEquals("多半是牙龈炎", text(row(lv, 0), R.id.zixun_item_da));

		// A row tap opens the thread with the question's id, while a tap on the row's image opens
		// the doctor.
		clickRow(lv, 0);
		Intent open = started(a);
		assertEquals(ActivityYinwenjiadaDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(q.getString("id"), open.getStringExtra("id"));

		row(lv, 0).findViewById(R.id.zixun_item_img).performClick();
		open = started(a);
		assertEquals(ActivityDocInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("d9", open.getStringExtra("did"));
	}

	@Test
	public void typedTermSearchesAndPullUpAppendsTheNextPage() throws Exception {
		JSONObject me = login();
		for (int i = 0; i < 12; i++) {
			// Twelve matching questions are dated 08:10 through 08:21, so 智齿问题11 is the newest and
			// 智齿问题0 the oldest.
			answer(question(me, "智齿问题" + i, "2015-07-01 08:" + (10 + i) + ":00"), "1", "0", "拔");
		}
		answer(question(me, "牙龈出血", "2015-07-02 08:00:00"), "1", "0", "洗牙"); // heads the unsearched list
		ActivityZiXun a = Robolectric.buildActivity(ActivityZiXun.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zixun_listview);
		// The first page holds 10 rows, out of 12 matches plus the other answered questions.
		idleUntil(() -> rows(lv) == 10);

		EditText term = (EditText) a.findViewById(R.id.zixun_wenti_edit);
		term.setText("智齿");
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Search results run newest first: 智齿问题11 at 08:21 heads page 1, and after paging, row 11
		// is 智齿问题0 at 08:10.
		idleUntil(() -> rows(lv) == 10 && text(row(lv, 0), R.id.zixun_item_wen).equals("智齿问题11"));
		// The fake server sets the matched question's search field to "1".
		assertEquals("1", server.find("questions", "content", "智齿问题11").getString("search"));

		pullUp(a);
		idleUntil(() -> rows(lv) == 12); // page 2 of the search comes after page 1
		assertEquals("智齿问题0", text(row(lv, 11), R.id.zixun_item_wen));

		term.setText("没有这个词");
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> rows(lv) == 0);
		assertEquals("未查询到你所需要的数据！", toast());
		// An exact width of 320 and an unbounded height let layout create one child per adapter
		// item.
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		lv.layout(0, 0, 320, lv.getMeasuredHeight());
		assertEquals(0, lv.getChildCount()); // the list was told it is empty: no stale rows left
	}

	@Test
	public void failedRequestClosesTheLoadingDialog() throws Exception {
		// The route handler throws, so the list's first request fails.
		server.on("question/question_search", r -> {
			throw new Exception("down");
		});
		ActivityZiXun a = Robolectric.buildActivity(ActivityZiXun.class).setup().get();
		idleUntil(() -> !a.pd.isShowing());
	}

	@Test
	public void groupTabsAndFinishScreenLeadToTheList() throws Exception {
		ActivityZiXunGroup g = Robolectric.buildActivity(ActivityZiXunGroup.class).setup().get();
		assertEquals("名医咨询", text(g, R.id.tv_title));
		// Tab a is the default. While logged out, the ask button keeps it, shows a toast and opens
		// phone login. Once logged in, the same button switches to tab b.
		assertEquals("a", g.getTabHost().getCurrentTabTag());
		click(g, R.id.btn_kpwz);
		assertEquals("请先登录！", toast());
		assertEquals(ActivityPhoneLogin.class.getName(), started(g).getComponent().getClassName());
		assertEquals("a", g.getTabHost().getCurrentTabTag());
		login();
		click(g, R.id.btn_kpwz);
		assertEquals("b", g.getTabHost().getCurrentTabTag());

		ActivityMyWenWenOk ok = Robolectric.buildActivity(ActivityMyWenWenOk.class).setup().get();
		click(ok, R.id.wenwen_ok_xiangguan);
		assertEquals(ActivityZiXun.class.getName(), started(ok).getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(Activity a) throws Exception {
		PullToRefreshScrollView p = (PullToRefreshScrollView) a.findViewById(R.id.zixun_scroll);
		// The listener is only held in this private field of PullToRefreshBase, so reflection is
		// the way to reach its pull-up callback.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView>) f.get(p)).onPullUpToRefresh(p);
	}
}
