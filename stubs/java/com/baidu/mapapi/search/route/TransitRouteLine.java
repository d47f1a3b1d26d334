/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;

/** a transit route: bus and subway steps */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY
		}

		private final TransitRouteStepType type;
		private final VehicleInfo vehicle;

		public TransitStep(TransitRouteStepType type, VehicleInfo vehicle) {
			this.type = type;
			this.vehicle = vehicle;
		}

		public TransitRouteStepType getStepType() {
			return type;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicle;
		}
	}
}
