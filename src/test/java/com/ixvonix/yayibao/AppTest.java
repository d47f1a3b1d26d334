package com.ixvonix.yayibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvonix.yayibao.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh stand-in server for each test, with yayibao.server pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		System.setProperty("yayibao.server", server.root());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("yayibao.server");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** runs the main looper, letting background work post to it, until done holds */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the next activity the given one started */
	protected static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** a user known to the server and logged in on this device, as a successful log-in leaves it */
	protected JSONObject login() throws Exception {
		JSONObject u = server.insert("users", new JSONObject().put("phone", "13800138000").put("password", "123456")
				.put("nickname", "小白").put("sex", "1").put("name", "白").put("sign", "").put("image", "")
				.put("background", ""));
		u.put("uid", u.getString("id")).put("session_id", "s" + u.getString("id"));
		app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("uid", u.getString("uid"))
				.putString("session_id", u.getString("session_id")).putString("nickname", u.getString("nickname"))
				.putString("phone", u.getString("phone")).putString("image", "").commit();
		return u;
	}
}
