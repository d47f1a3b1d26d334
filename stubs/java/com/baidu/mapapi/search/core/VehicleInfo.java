/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.core;

/** the bus or subway line a step rides */
public class VehicleInfo {
	private final String title;

	public VehicleInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
