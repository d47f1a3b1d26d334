/*
 * Robolectric tests drive the settings screen, the feedback form and the nearby-activities screens
 * against the fake server from AppTest. Each test builds its activity with setup(), clicks a view,
 * and then checks the intent it started, a toast, the shared preferences or rows in the server's
 * tables. Asynchronous work is awaited with idleUntil, or by moving the main looper's clock
 * forward.
 */
package com.ixvonix.yayibao.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.ApplicationContext;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.AboutActivity;
import com.ixvonix.yayibao.activity.ActivityHospitalDel;
import com.ixvonix.yayibao.activity.ActivityNearDetail;
import com.ixvonix.yayibao.activity.ActivityNearHuoDonng;
import com.ixvonix.yayibao.activity.ActivitySet;
import com.ixvonix.yayibao.activity.ActivityShouYe;
import com.ixvonix.yayibao.activity.ActivityYiJian;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** Settings, feedback and the nearby clinic activities. */
public class SettingsTest extends MineTest {

	private static String next(ActivitySet set, int id) {
		click(set, id);
		// The started intent is read right after the click, so it names the screen that this click
		// opened.
		return started(set).getComponent().getClassName();
	}

	@Test
	public void settingsOpenScreensAndRunTheirActions() {
		ActivitySet set = Robolectric.buildActivity(ActivitySet.class).setup().get();
		assertEquals("登录", text(set, R.id.set_outlogin));
		assertEquals(ActivityYiJian.class.getName(), next(set, R.id.set_yijiang));
		assertEquals(AboutActivity.class.getName(), next(set, R.id.set_about));
		click(set, R.id.set_gengxin);
		// The looper's clock is moved four seconds so that delayed messages run before the toast
		// is read. The same is done for the cache clear below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("已是最新版本！", toast());
		click(set, R.id.set_qingchu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("清除完成！", toast());
		assertEquals(ActivityNearHuoDonng.class.getName(), next(set, R.id.set_fujin));
		// Opening the nearby screen also finishes the settings screen.
		assertTrue(set.isFinishing());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：1.0", text(about, R.id.about_version));
	}

	@Test
	public void logOutClearsTheUserAndTheChatLogin() throws Exception {
		login();
		// A chat user name is set first so that its reset to null on logout can be seen.
		ApplicationContext.getInstance().setUserName("13800138000u");
		ActivitySet set = Robolectric.buildActivity(ActivitySet.class).setup().get();
		assertEquals("退出登录", text(set, R.id.set_outlogin));
		assertEquals(ActivityShouYe.class.getName(), next(set, R.id.set_outlogin));
		// Because the default is "", this passes whether logout removed the uid key or blanked it.
		assertEquals("", app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("uid", ""));
		assertEquals(null, ApplicationContext.getInstance().getUserName());
		assertTrue(set.isFinishing());
	}

	private ActivityYiJian feedback(String name, String phone, String content) {
		// Each call builds a new activity, so consecutive calls in one test share no field state.
		ActivityYiJian y = Robolectric.buildActivity(ActivityYiJian.class).setup().get();
		((EditText) y.findViewById(R.id.yijian_name)).setText(name);
		((EditText) y.findViewById(R.id.yijian_phone)).setText(phone);
		((EditText) y.findViewById(R.id.yijian_content)).setText(content);
		click(y, R.id.yijian_commit);
		return y;
	}

	@Test
	public void feedbackIsStored() {
		feedback("小白", "13800138000", "希望增加夜间门诊");
		// The insert and the toast are awaited separately, since both follow an asynchronous
		// request.
		idleUntil(() -> server.table("suggestions").size() == 1);
		idleUntil(() -> "提交成功，感谢您的意见！".equals(toast()));
		assertEquals("希望增加夜间门诊", server.table("suggestions").get(0).optString("content"));
	}

	@Test
	public void feedbackThatCannotBeSentClosesItsDialog() {
		// With the server stopped the request fails. The progress dialog shown on commit must
		// still be dismissed.
		server.stop();
		ActivityYiJian y = feedback("小白", "13800138000", "希望增加夜间门诊");
		assertTrue(y.pd.isShowing());
		idleUntil(() -> !y.pd.isShowing());
	}

	@Test
	public void feedbackChecksEachField() {
		// Each case breaks exactly one field, so the toast shows that field's check. "12345" is
		// too short to pass as a phone number. Since no case reaches the server, suggestions stays
		// empty.
		feedback("", "13800138000", "x");
		assertEquals("请输入姓名", toast());
		feedback("小白", "", "x");
		assertEquals("请输入电话号码", toast());
		feedback("小白", "12345", "x");
		assertEquals("请输入合法手机号码", toast());
		feedback("小白", "13800138000", "");
		assertEquals("请输入意见内容", toast());
		assertTrue(server.table("suggestions").isEmpty());
	}

	@Test
	public void nearbyActivitiesWithoutALocationShowNoDistance() {
		// No location preference is written, so the distance cell is expected to be blank.
		ListView lv = list(Robolectric.buildActivity(ActivityNearHuoDonng.class).setup().get(), R.id.near_hd_listview);
		idleUntil(() -> rows(lv) > 0);
		assertEquals("", text(row(lv, 0), R.id.near_action_distance));
	}

	@Test
	public void nearbyActivitiesLoadTheNextPageAtTheEnd() throws Exception {
		JSONObject act = server.table("activities").get(0);
		// Ten copies of the first seeded activity get new ids and titles. With the two seeded rows
		// that makes 12: the first page shows 10, and scrolling to the end loads the other 2.
		for (int i = 0; i < 10; i++) {
			server.insert("activities", new JSONObject(act.toString()).put("id", "a" + i).put("title", "活动" + i));
		}
		ListView lv = list(Robolectric.buildActivity(ActivityNearHuoDonng.class).setup().get(), R.id.near_hd_listview);
		idleUntil(() -> rows(lv) == 10);
		scrollToEnd(lv);
		idleUntil(() -> rows(lv) == 12);
	}

	@Test
	public void nearbyActivitiesByDistanceOpenDetailAndClinic() throws Exception {
		List<JSONObject> acts = server.table("activities");
		JSONObject far = server.find("hospitals", "hid", acts.get(0).getString("hid"));
		// Placing the user at the first activity's clinic makes its distance 0, shown as "0.0km"
		// on row 0.
		app().getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("lat", far.getString("lat"))
				.putString("lng", far.getString("lng")).commit();
		ActivityNearHuoDonng near = Robolectric.buildActivity(ActivityNearHuoDonng.class).setup().get();
		ListView lv = list(near, R.id.near_hd_listview);
		idleUntil(() -> rows(lv) == acts.size());
		assertEquals(acts.get(0).getString("title"), text(row(lv, 0), R.id.near_action_title));
		assertEquals("0.0km", text(row(lv, 0), R.id.near_action_distance));

		clickRow(lv, 0);
		Intent open = started(near);
		assertEquals(ActivityNearDetail.class.getName(), open.getComponent().getClassName());
		ActivityNearDetail d = Robolectric.buildActivity(ActivityNearDetail.class, open).setup().get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.near_action_detial);
		int pictures = acts.get(0).getJSONArray("images").length();
		// The pager is filled after its own request, so the test waits for one page per entry in
		// the activity's images array.
		idleUntil(() -> pager.getAdapter().getCount() == pictures);
		assertEquals(acts.get(0).getString("title"), text(d, R.id.near_action_title));

		click(d, R.id.near_action_hospital);
		// The clinic screen opens only after a lookup finishes, so the application's
		// started-activity queue is polled until something is in it.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent hos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityHospitalDel.class.getName(), hos.getComponent().getClassName());
		// The clinic travels as a serializable HashMap under "data", and its hid must match the
		// activity's clinic.
		assertEquals(far.getString("hid"), ((HashMap<?, ?>) hos.getSerializableExtra("data")).get("hid"));
	}
}
