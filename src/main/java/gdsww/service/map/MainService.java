/*
 * Keeps the device position in the "location" preferences. On creation it subscribes to every
 * enabled provider, and each start pushes the freshest last-known fix through the same handler.
 * Every fix writes lat and lng at once, then looks up the locality on a background thread for the
 * weizhi entry. Without location permission, both the subscribing and the lookup of stored fixes
 * do nothing.
 */
package gdsww.service.map;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务：把设备的位置存进 "location"：lat、lng（字符串），weizhi（所在城市，如 "深圳市"）
 */
public class MainService extends Service implements LocationListener {

	private LocationManager manager;
	private Geocoder geocoder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Locale.CHINA requests place names in that locale from the geocoder.
		geocoder = new Geocoder(this, Locale.CHINA);
		try {
			for (String provider : manager.getProviders(true)) {
				// Asks each provider for at most one update per minute or per 100 metres moved.
				manager.requestLocationUpdates(provider, 60000, 100, this);
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				// Keeps the newest fix across providers by timestamp; a provider with no stored
				// fix is skipped.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				onLocationChanged(best);
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(final Location location) {
		final SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
		// commit writes synchronously, so the coordinates are stored before the lookup thread
		// starts.
		sp.edit().putString("lat", String.valueOf(location.getLatitude()))
				.putString("lng", String.valueOf(location.getLongitude())).commit();
		// 城市名由地理编码得到，放到后台线程
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only the first result's locality is stored. An empty result, a null locality
					// or an exception leaves the previous weizhi in place.
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
						sp.edit().putString("weizhi", list.get(0).getLocality()).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		// Unregisters this listener so that a destroyed service receives no further fixes.
		manager.removeUpdates(this);
		super.onDestroy();
	}
}
