/*
 * Common Robolectric base for the app's tests. Before each test it starts a Server, points the
 * yayibao.server property at its root, records the live threads and tracks every activity created.
 * After the test it shuts down the activities' executors, drains the main looper until background
 * threads settle, then stops the server. The static helpers drive screens and the main looper.
 * login seeds a user both on the server and in the UserInfo preferences.
 */
package com.ixvonix.yayibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh stand-in server for each test, with yayibao.server pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Fresh for each test; subclasses insert rows, look them up and install handlers through it.
	 */
	protected Server server;
	/** the threads there were when the test began, and the activities it created */
	private Set<Thread> before;
	/**
	 * Filled by the lifecycle callback; teardown scans these activities for executor fields.
	 */
	private final List<Activity> activities = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		// Set before any activity is built, so code that reads the property at start-up sees this
		// test's root.
		System.setProperty("yayibao.server", server.root());
		// Taken after the server has started, so the server's own threads count as already
		// present.
		before = Thread.getAllStackTraces().keySet();
		((Application) app()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				activities.add(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/**
	 * Ends the test with nothing it started still running, so that no late reply, picture or timer
	 * posts to the next test's main looper: the executors its activities hold are shut down, and the
	 * main looper runs until every other thread has finished or waits idle for work. Quiet holds for
	 * ten looks in a row, since a pool's thread that was just handed a task waits on until it runs.
	 */
	@After
	public void stopBackgroundWorkAndServer() throws Exception {
		try {
			for (Activity a : activities) {
				// Walks the class chain up to, but not including, Activity, so executor fields
				// declared in app base classes are found as well.
				for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (ExecutorService.class.isAssignableFrom(f.getType())) {
							f.setAccessible(true);
							ExecutorService executor = (ExecutorService) f.get(a);
							if (executor != null) {
								// shutdownNow interrupts running tasks and discards queued ones.
								executor.shutdownNow();
							}
						}
					}
				}
			}
			// Hard limit of 30 seconds; past it the test fails and names the threads still busy.
			long end = System.currentTimeMillis() + 30_000;
			// Each look idles the looper, checks the threads, then sleeps 10 ms. Looper work or
			// any busy thread resets the count, so ten clean looks in a row, about 100 ms, end the
			// loop.
			for (int quiet = 0; quiet < 10; Thread.sleep(10)) {
				// Read before idle() runs, because idle() consumes the queued work that would show
				// the looper was active.
				boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
				shadowOf(Looper.getMainLooper()).idle();
				List<String> busy = busyThreads();
				quiet = ran || !busy.isEmpty() ? 0 : quiet + 1;
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("still running after the test: " + busy);
				}
			}
		} finally {
			// Runs even when draining fails, so the next test can start its own server and set the
			// property afresh.
			server.stop();
			System.clearProperty("yayibao.server");
		}
	}

	/** threads at work: a new thread, or a pool's, that is not waiting for its next task */
	private List<String> busyThreads() {
		List<String> busy = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			String frames = Arrays.toString(e.getValue());
			// A thread counts as busy if it is non-daemon, is not this thread, and is either new
			// since the test began or a pool worker running a task. A worker parked in getTask is
			// only waiting for work and is left out.
			if (t != Thread.currentThread() && !t.isDaemon()
					&& (!before.contains(t) || frames.contains("ThreadPoolExecutor.runWorker"))
					&& !frames.contains("ThreadPoolExecutor.getTask")) {
				busy.add(t.getName());
			}
		}
		return busy;
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** runs the main looper, letting background work post to it, until done holds */
	protected static void idleUntil(BooleanSupplier done) {
		// Ten-second limit, after which the test fails.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			// The looper is idled before each check so queued posts run first; the sleep then
			// gives background threads time to post.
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
		// The server assigns the id. uid copies it and session_id is "s" plus it, so id 7 gives
		// s7, and the same values go into UserInfo.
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
