/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** the routes a transit search found */
public class TransitRouteResult extends SearchResult {
	private final List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();

	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}
}
