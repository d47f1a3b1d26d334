/*
 * Checks ActivityYinwenjiadaDetail, the thread screen opened with a question's id as extra id. It
 * covers what the asker sees and does (pictures, a reply, one like), what another user and a
 * closed question allow, and a reload after the question is deleted. open builds the screen
 * through setup, and list unwraps its pull-to-refresh list for QaTest's row helpers.
 */
package com.ixvonix.yayibao.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.ActivityMyWenWen;
import com.ixvonix.yayibao.activity.ActivityYinwenjiadaDetail;
import com.ixvonix.yayibao.activity.view.ActivityShowImage;
import com.ixvonix.yayibao.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** A question's thread: the question with its pictures, the conversation, replies and likes. */
public class ThreadTest extends QaTest {

	ActivityYinwenjiadaDetail open(JSONObject q) {
		return Robolectric.buildActivity(ActivityYinwenjiadaDetail.class, new Intent().putExtra("id", q.optString("id")))
				.setup().get();
	}

	static ListView list(ActivityYinwenjiadaDetail a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_list)).getRefreshableView();
	}

	@Test
	public void askerSeesThreadPicturesRepliesEvenAfterACollectionAndLikesOnce() throws Exception {
		JSONObject me = login();
		// The image is added to the object after insert, so the test relies on the server serving
		// that same object to the screen.
		JSONObject q = question(me, "牙齿缝变大了", "2015-07-01 08:00:00").put("image", new JSONArray().put("q1.png"));
		answer(q, doctor().getString("uid"), "0", "可能是牙周炎");

		ActivityYinwenjiadaDetail a = open(q);
		ListView lv = list(a);
		idleUntil(() -> rows(lv) == 2); // the answer and the like row, under the question
		assertEquals("牙齿缝变大了", text(a, R.id.tv_content));
		assertEquals("可能是牙周炎", text(row(lv, 0), R.id.tv_message_from));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom).getVisibility());
		GridView pics = (GridView) a.findViewById(R.id.gv_images);
		// A null view still reaches the grid's item listener for picture 0; the shown URL must be
		// the one server.image gives for the stored name.
		pics.performItemClick(null, 0, 0);
		Intent show = started(a);
		assertEquals(ActivityShowImage.class.getName(), show.getComponent().getClassName());
		assertEquals(server.image("q1.png"), show.getStringExtra("url"));

		// The first send, with an empty box, must be refused with a toast.
		click(a, R.id.btn_search);
		assertEquals("请输入内容", toast());
		((EditText) a.findViewById(R.id.et_comment)).setText("谢谢医生");
		// A fresh pool put into HttpUtil's client lets the test see the reply request finish off
		// the main thread; the loop below waits only for a task on this pool to complete.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		HttpUtil.getClient().setThreadPool(pool);
		click(a, R.id.btn_search);
		while (pool.getCompletedTaskCount() == 0) {
			Thread.sleep(10);
		}
		System.gc(); // the reply waits on the main looper; only the client holds its handler now
		idleUntil(() -> rows(lv) == 3);
		assertEquals("发表成功", toast());
		assertEquals("谢谢医生", text(row(lv, 1), R.id.tv_message_to));

		// Row 2 is the like row. The wait rebuilds the row view until its count reads 1, and the
		// second tap's toast is asserted without waiting, so the screen must refuse it without a
		// request.
		row(lv, 2).findViewById(R.id.wenwen_zan).performClick();
		idleUntil(() -> "点赞成功".equals(toast()));
		idleUntil(() -> rows(lv) == 3 && text(row(lv, 2), R.id.zan_num).equals("1"));
		row(lv, 2).findViewById(R.id.wenwen_zan).performClick();
		assertEquals("已赞", toast());
		assertEquals("1", q.getString("zan"));
	}

	@Test
	public void othersMayAskTooAndClosedQuestionsTakeNoReply() throws Exception {
		login();
		JSONObject q = server.find("questions", "id", "1"); // a seeded question of someone else
		ActivityYinwenjiadaDetail a = open(q);
		// The check asks for more than one row, since this test does not set the seeded thread's
		// size.
		idleUntil(() -> rows(list(a)) > 1);
		assertEquals(View.GONE, a.findViewById(R.id.bottom).getVisibility());
		click(a, R.id.zixun_detail);
		assertEquals(ActivityMyWenWen.class.getName(), started(a).getComponent().getClassName());

		// The user is looked up again by phone because login()'s result was dropped. The closed
		// question is theirs, so the bar shows but the box must be disabled.
		JSONObject me = server.find("users", "phone", "13800138000");
		JSONObject closed = question(me, "已经解决了", "2015-07-01 08:00:00").put("status", "1");
		ActivityYinwenjiadaDetail b = open(closed);
		idleUntil(() -> b.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
		assertFalse(b.findViewById(R.id.et_comment).isEnabled());
		assertEquals("问题已结束", ((EditText) b.findViewById(R.id.et_comment)).getHint().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void reloadOfAQuestionGoneEmptiesTheShownThread() throws Exception {
		JSONObject me = login();
		JSONObject q = question(me, "牙齿缝变大了", "2015-07-01 08:00:00");
		answer(q, doctor().getString("uid"), "0", "可能是牙周炎");
		ActivityYinwenjiadaDetail a = open(q);
		ListView lv = list(a);
		idleUntil(() -> rows(lv) == 2);

		server.table("questions").remove(q);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.lv_list);
		// This screen's listener sits in the one-callback field mOnRefreshListener and is fired as
		// a pull would fire it.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
		idleUntil(() -> "问题不存在".equals(toast()));
		assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()); // the list view was told
	}
}
