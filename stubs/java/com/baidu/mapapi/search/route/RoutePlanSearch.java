/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.Locale;

/**
 * Route search. With no transit data to hand, a transit search answers, on the main thread, with
 * one direct line from the start to the end point, titled with the straight-line distance.
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, which asks its service for real transit routes in the option's city, this
	 * ignores city and always returns true. The title gives great-circle kilometres: two points
	 * one degree of latitude apart give 111.2.
	 */
	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		if (option.from == null || option.to == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			TransitRouteLine line = new TransitRouteLine();
			String title = String.format(Locale.US, "直达线路（%.1f公里）", km(option.from.location, option.to.location));
			line.getAllStep().add(new TransitRouteLine.TransitStep(
					TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE, new VehicleInfo(title)));
			result.getRouteLines().add(line);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static double km(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(h));
	}
}
