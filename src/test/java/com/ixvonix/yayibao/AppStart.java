/*
 * Drives the app from launch to its home screen under Robolectric. It seeds a position and a
 * geocoder answer, runs the location service, opens ActivityLoading, advances the main looper
 * three seconds, then opens the screen it started and waits for the banner indicator dots. It
 * prints the visible texts before and after, then renders the home window at 480 by 800 into a
 * PNG. runLocationService is public and static, so other tests can place the device the same way.
 */
package com.ixvonix.yayibao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonix.yayibao.activity.ActivityLoading;
import com.ixvonix.yayibao.activity.ActivityShouYe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import gdsww.service.map.MainService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * The app's start (README: the start command): the stand-in server runs, the device stands in Shenzhen, the
 * launcher opens; the looper runs until home shows its banner; the texts on screen are printed and a
 * picture of the screen is written to target/start/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	/** places the device, then runs the location service home starts, its geocoder naming the city */
	public static void runLocationService(double lat, double lng, String city) {
		// The fix carries the current time, so the service's newest-fix choice picks it over any
		// older fix.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, since the service only reads enabled providers.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		// create runs onCreate, which builds the geocoder, so its shadow can only be configured
		// after this line.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		// Reads the private geocoder field by reflection so that its shadow answers every lookup
		// with this single address.
		shadowOf((Geocoder) ReflectionHelpers.getField(service.get(), "geocoder"))
				.setFromLocation(Collections.singletonList(a));
		// Runs onStartCommand, which passes the last-known fix to onLocationChanged. That stores
		// the coordinates at once and the locality on a background thread.
		service.startCommand(0, 1);
	}

	@Test
	public void start() throws Exception {
		runLocationService(22.5431, 114.0579, "深圳市");
		ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
		System.out.println("splash: " + texts(loading.getWindow().getDecorView()));
		// Moves the looper clock forward so that delayed posts on the loading screen fire before
		// its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(loading).getNextStartedActivity();
		ActivityShouYe home = Robolectric.buildActivity(ActivityShouYe.class, next).setup().get();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.mNumLayout);
		// Waits until home has added indicator dots, which happens once its banner content is in
		// place.
		idleUntil(() -> dots.getChildCount() > 0);
		long end = System.currentTimeMillis() + 1500; // the banner pictures arrive
		// Keeps idling for 1.5 seconds of wall time so that background picture loads can post
		// their results.
		idleUntil(() -> System.currentTimeMillis() > end);
		View screen = home.getWindow().getDecorView();
		System.out.println("home: " + texts(screen));
		// Measured and laid out explicitly at 480x800, so the drawing matches the bitmap it is
		// drawn into.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File out = new File("target/start/home.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screen written to " + out.getAbsolutePath());
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// A TextView ends the recursion; it contributes "[text] " only if it is shown and
			// non-empty. Buttons count too, being TextView subclasses.
			return v.isShown() && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "] " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
