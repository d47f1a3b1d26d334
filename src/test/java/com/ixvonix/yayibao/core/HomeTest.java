/*
 * Tests the home screen and the pieces it shares with other screens: the splash, the banner pager
 * with its dot indicators and link, the version-check dialog, the location service writing to
 * preferences, the side menu and tiles with and without a login, the web page and its sharing, the
 * banner timer's shutdown, the enable and disable helpers, and HttpUtil's handling of a body cut
 * off mid-stream. home builds ActivityShouYe and waits until the dot layout has children, the sign
 * that the banner data has arrived; most tests start from it.
 */
package com.ixvonix.yayibao.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.AppStart;
import com.ixvonix.yayibao.AppTest;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.AboutActivity;
import com.ixvonix.yayibao.activity.ActivityLoading;
import com.ixvonix.yayibao.activity.ActivityMyYuyue;
import com.ixvonix.yayibao.activity.ActivityPhoneLogin;
import com.ixvonix.yayibao.activity.ActivityShouYe;
import com.ixvonix.yayibao.activity.ActivityWebView;
import com.ixvonix.yayibao.activity.ActivityYuYue;
import com.valdalio.test.utils.HttpUtil;
import com.valdalio.test.utils.RequestCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class HomeTest extends AppTest {

	private ActivityShouYe home() {
		ActivityShouYe home = Robolectric.buildActivity(ActivityShouYe.class).setup().get();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.mNumLayout);
		idleUntil(() -> dots.getChildCount() > 0);
		return home;
	}

	@Test
	public void splashFadesInAndOpensHome() {
		ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
		// Advances the main looper's clock by three seconds, so the delayed move to home runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ActivityShouYe.class.getName(), started(loading).getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void bannerShowsCaptionsAndOpensItsLink() {
		ActivityShouYe home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_shouye);
		// The seeded data holds two banners, so there are two pages and two dots.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.mNumLayout)).getChildCount());
		assertEquals("爱护牙齿，从刷牙开始", text(home, R.id.shouye_viewpager_text));
		pager.getChildAt(0).performClick();
		Intent web = started(home);
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		HashMap<?, ?> data = (HashMap<?, ?>) web.getSerializableExtra("data");
		// The link is the server root plus the banner's news path with its id.
		assertEquals(server.root() + "index.php/home/new/new_id?id=1", data.get("url"));
	}

	@Test
	public void newerVersionShowsUpdateDialogOnlyWhenNewer() throws Exception {
		home();
		// A check that finds nothing newer leaves no visible sign, so the test idles for one
		// wall-clock second; after that the latest dialog must still be a ProgressDialog.
		long end = System.currentTimeMillis() + 1000; // the version reply has come
		idleUntil(() -> System.currentTimeMillis() > end);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// Raising the server's version number to "2" makes the next home screen's check find a
		// newer version.
		server.data.getJSONObject("version").put("number", "2");
		ActivityShouYe home = home();
		// Waits until a dialog other than a progress dialog is the latest one shown.
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 2", shadowOf(dialog).getTitle().toString());
		// Accepting leads to a VIEW intent on the apk url; idling lets any posted work run before
		// the intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = started(home);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(server.root() + "img/yayibao.apk", install.getDataString());
	}

	@Test
	public void mainServiceStoresLocationAndCity() {
		// Waits until weizhi is non-empty, then expects all three values stored as strings,
		// exactly as passed.
		AppStart.runLocationService(22.5431, 114.0579, "深圳市");
		SharedPreferences sp = app().getSharedPreferences("location", Context.MODE_PRIVATE);
		idleUntil(() -> !sp.getString("weizhi", "").isEmpty());
		assertEquals("22.5431", sp.getString("lat", ""));
		assertEquals("114.0579", sp.getString("lng", ""));
		assertEquals("深圳市", sp.getString("weizhi", ""));
	}

	@Test
	public void menuAndTilesOpenTheirScreensAndAskForLogin() throws Exception {
		ActivityShouYe home = home();
		assertEquals("", text(home, R.id.shouye_login));
		assertEquals("马上登录", text(home, R.id.user_name));
		// The menu starts hidden and is shown after shouye_set is clicked.
		assertTrue(!home.findViewById(R.id.user_name).isShown());
		click(home, R.id.shouye_set);
		assertTrue(home.findViewById(R.id.user_name).isShown());
		// Without a login, the bookings menu item toasts and sends the user to phone login, while
		// the clinic booking tile opens without one.
		click(home, R.id.menu_wdyy);
		assertEquals("请先登录！", toast());
		assertEquals(ActivityPhoneLogin.class.getName(), started(home).getComponent().getClassName());
		click(home, R.id.shouye_zijian);
		assertEquals("此功能尚未开通，敬请期待！", toast());
		click(home, R.id.shouye_yuyue);
		assertEquals(ActivityYuYue.class.getName(), started(home).getComponent().getClassName());

		// A fresh home screen built after login shows the user's name, and the same menu item now
		// opens the bookings list.
		login();
		home = home();
		assertEquals("小白", text(home, R.id.user_name));
		click(home, R.id.menu_wdyy);
		assertEquals(ActivityMyYuyue.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void webViewShowsPageAndShares() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("url", server.root() + "index.php/home/new/new_id?id=1");
		data.put("s_title", "科普文章");
		data.put("title", "刷牙");
		ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class,
				new Intent(app(), ActivityWebView.class).putExtra("data", data)).setup().get();
		// The title joins s_title and title with a hyphen.
		assertEquals("科普文章-刷牙", text(web, R.id.tv_title));
		assertEquals(data.get("url"), shadowOf((WebView) web.findViewById(R.id.web_webView)).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.web_line).getVisibility());
		click(web, R.id.web_fenxiang);
		View board = null;
		// The share board is looked for in every window root, not only in the activity's own view
		// tree.
		for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = android.view.WindowManagerGlobal.getInstance().getRootView(name);
			if (root.findViewById(R.id.share_send) != null) {
				board = root;
			}
		}
		assertNotNull("share board shown", board);
		board.findViewById(R.id.share_send).performClick();
		// Sending wraps the share in a chooser intent; the inner SEND intent travels in
		// EXTRA_INTENT.
		Intent chooser = started(web);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("科普文章分享--刷牙"));
	}

	@Test
	public void bannerTimerStopsWhenHomeIsDestroyed() throws Exception {
		// The controller is kept so that the same activity can be taken through pause, stop and
		// destroy.
		ActivityController<ActivityShouYe> c = Robolectric.buildActivity(ActivityShouYe.class).setup();
		LinearLayout dots = (LinearLayout) c.get().findViewById(R.id.mNumLayout);
		idleUntil(() -> dots.getChildCount() > 0);
		c.pause().stop().destroy();
		// The executor is a private field, read by reflection; after destroy it must be shut down
		// so the banner no longer advances.
		Field timer = ActivityShouYe.class.getDeclaredField("scheduledExecutorService");
		timer.setAccessible(true);
		assertTrue(((ExecutorService) timer.get(c.get())).isShutdown());
	}

	@Test
	public void webViewWithoutSectionShowsItsPageTitleAlone() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("url", server.root() + "index.php/home/question/symptom_one?id=1");
		data.put("title", "单牙症状");
		ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class,
				new Intent(app(), ActivityWebView.class).putExtra("data", data)).setup().get();
		// Without s_title, the title is title alone, with no hyphen.
		assertEquals("单牙症状", text(web, R.id.tv_title));
	}

	@Test
	public void enableViewEnablesAndDisableViewDisables() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View v = about.findViewById(R.id.about_version);
		// disableView and enableView each set the view's enabled flag.
		about.disableView(v);
		assertFalse(v.isEnabled());
		about.enableView(v);
		assertTrue(v.isEnabled());
	}

	@Test
	public void bodyCutOffMidwayFailsAndIsNotCached() throws Exception {
		Map<String, String> cache = new HashMap<String, String>();
		// An in-memory cache is installed so the test can see whether HttpUtil stored anything;
		// the outer finally removes it again for other tests.
		HttpUtil.setRequestCache(new RequestCache() {
			public String get(String key) {
				return cache.get(key);
			}

			public void put(String key, String value) {
				cache.put(key, value);
			}
		});
		// Port 0 picks a free port on loopback, and a backlog of 1 suffices for the single
		// request.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread reply = new Thread(() -> {
				try (Socket s = peer.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// Reads header lines up to the blank line that ends the request head.
					while (!in.readLine().isEmpty()) {
						// the request's head
					}
					// one chunk of the body, then the connection drops
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\n{\"a\":1".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			reply.start();
			String url = "http://" + peer.getInetAddress().getHostAddress() + ":" + peer.getLocalPort() + "/index";
			try {
				// doGet must throw; returning normally would mean the partial body was taken as
				// complete.
				HttpUtil.doGet(url);
				throw new AssertionError("a cut-off body came back as whole");
			} catch (Exception expected) {
				// the read failure reaches the caller
			} finally {
				// Joining makes sure the server thread has finished before the cache is checked
				// and the socket is closed.
				reply.join();
			}
			// A failed read must leave no cache entry behind.
			assertTrue(cache.isEmpty());
		} finally {
			HttpUtil.setRequestCache(null);
		}
	}
}
