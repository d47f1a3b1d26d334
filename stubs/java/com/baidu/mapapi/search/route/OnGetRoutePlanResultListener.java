/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.route;

/** receives a route search's result on the main thread */
public interface OnGetRoutePlanResultListener {
	void onGetTransitRouteResult(TransitRouteResult result);
}
