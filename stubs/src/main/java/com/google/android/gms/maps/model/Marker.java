// Stand-in for the Google Maps Android API's Marker (not served by any registry here). The map that
// made it shows its info window, as the renderer would.
package com.google.android.gms.maps.model;

public final class Marker {
	/** What shows a marker's info window: the map that holds it. */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final MarkerOptions options;
	private final InfoWindowHost host;

	public Marker(MarkerOptions options, InfoWindowHost host) {
		this.options = options;
		this.host = host;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
