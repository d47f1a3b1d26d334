/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.route;

/** what a transit search asks for */
public class TransitRoutePlanOption {
	PlanNode from, to;
	String city;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}
}
