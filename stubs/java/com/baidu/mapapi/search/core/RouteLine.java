/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/** one route: its steps in order */
public class RouteLine<T> {
	private final List<T> steps = new ArrayList<T>();

	public List<T> getAllStep() {
		return steps;
	}
}
