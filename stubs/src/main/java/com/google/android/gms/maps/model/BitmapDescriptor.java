// Stand-in for the Google Maps Android API's BitmapDescriptor (not served by any registry here): the
// marker colour as a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
