// Stand-in for the Google Maps Android API's CameraUpdate (not served by any registry here): the new
// centre of the camera; the plain map view has no zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
