/*
 * Gson fills the fields by reflection from the JSON keys of the same names, so renaming a field
 * breaks the mapping. getRoute indexes the list directly, so an empty routes list throws.
 */
package com.pellatec.headsup.gapi;

import java.util.List;

/**
 * Gson mapping of the directions JSON: status, then routes[i].legs[j].duration.text.
 */
public class GDirectionsResponse {

	private String status;
	private List<Route> routes;

	public String getStatus() {
		return status;
	}

	public Route getRoute(int index) {
		return routes.get(index);
	}

	public static class Route {
		private List<Leg> legs;

		public List<Leg> getLegs() {
			return legs;
		}
	}

	public static class Leg {
		private Duration duration;

		public Duration getDuration() {
			return duration;
		}
	}

	public static class Duration {
		private String text;

		public String getText() {
			return text;
		}
	}
}
