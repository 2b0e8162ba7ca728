/*
 * Starts GeoLocationFinder updates and a main-thread timer together. Whichever fires first, the
 * first update or the timer, goes through deliver. deliver cancels the other path and stops the
 * updates before it calls the LocationResult. getLocation must run before either path can fire,
 * because both read the finder and result fields that it sets. One instance gives at most one
 * result.
 */
package com.pellatec.headsup.custom;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one fix through GeoLocationFinder: the first update that arrives, or, when none comes within
 * TIME_LIMIT, the last known fix, which may be null. The result is handed on once, on the main
 * thread.
 */
public class MyLocation {

	/**
	 * 20 000 ms to wait for a new fix before the last known one is used.
	 */
	private static final int TIME_LIMIT = 1000 * 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GeoLocationFinder geoLocationFinder;
	private LocationResult locationResult;
	/**
	 * Only the first deliver call sets this, and nothing clears it, so any later update or timer
	 * run returns at once.
	 */
	private boolean delivered = false;

	/**
	 * Returns false, and never calls back, when neither the GPS nor the network provider is
	 * enabled.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the method returns before any finder or timer exists, so the
		// caller must act on the false itself.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return false;
		}
		// Stored before the finder and the timer start, so deliver finds it set whichever path
		// runs first.
		locationResult = result;
		geoLocationFinder = new GeoLocationFinder(context, locationListener);
		handler.postDelayed(lastKnownLocation, TIME_LIMIT);
		return true;
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		public void run() {
			// This reaches deliver only when no update has got there within TIME_LIMIT, because
			// deliver removes this callback.
			deliver(geoLocationFinder.getPresentLocation());
		}
	};

	private void deliver(Location location) {
		if (delivered) {
			return;
		}
		delivered = true;
		// When an update arrives first, this cancels the pending timer. When the timer itself is
		// running, there is nothing left to cancel.
		handler.removeCallbacks(lastKnownLocation);
		geoLocationFinder.stopRecievingLocationUpdates();
		locationResult.gotLocation(location);
	}

	/**
	 * Callers subclass this. gotLocation gets either the first update or the finder's present
	 * location.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
