package com.pellatec.headsup.custom;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.pellatec.headsup.log.Log;

/**
 * Wraps LocationManager: reads a last-known fix and can register a listener, using GPS when
 * enabled and the network provider otherwise.
 */
public class GeoLocationFinder {

	private Context _mcontext;
	private Location _presentLocation;
	private LocationManager _locManager;
	private LocationListener _locListener;

	/**
	 * 30 000 ms, i.e. 30 seconds; every time comparison in isBetterLocation uses it.
	 */
	private static final int THIRTY_SECONDS = 1000 * 30;

	public GeoLocationFinder(Context context) {
		this(context, null);
	}

	public GeoLocationFinder(Context context, LocationListener locListener) {
		this._mcontext = context;
		this._locManager = (LocationManager) _mcontext.getSystemService(Context.LOCATION_SERVICE);
		// May be null when the provider has no cached fix; isBetterLocation then accepts any
		// location.
		this._presentLocation = getPresentLocation();
		// Must be set before startRecievingLocationUpdates, which registers nothing while the
		// listener is null.
		this._locListener = locListener;

		//apply location updates if listener object is present
		startRecievingLocationUpdates();
	}

	public Location getPresentLocation() {

		Location location;

		if (_locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d("GeoLocationFinder : ", "GPS Provider enabled");
			location = _locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		else {
			Log.d("GeoLocationFinder : ", "Network Provider enabled");
			location = _locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location != null) 
		{	
			Log.d("GeoLocationFinder : ", location.getLatitude() + "," + location.getLongitude());
		}
		return location;
	}

	public boolean isBetterLocation(Location location) 
	{
		if (_presentLocation == null) 
		{		// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - _presentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > THIRTY_SECONDS;
		boolean isSignificantlyOlder = timeDelta < -THIRTY_SECONDS;
		boolean isNewer = timeDelta > 0;

		// If it's been more than 30 seconds since the current location, use the new location
		if (isSignificantlyNewer) 
		{
			return true;

		} 
		else if (isSignificantlyOlder) 
		{	// If the new location is more than 30 seconds older, it is worse
			return false;
		}

		// Check whether the new location fix is more or less accurate

		int accuracyDelta = (int) (location.getAccuracy() - _presentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// More than 200 m worse than the current fix.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), _presentLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) 
		{
			return true;
		}
		else if (isNewer && !isLessAccurate)
		{
			return true;
		} 
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
		{
			return true;
		}
		return false;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) 
	{
		// Two null providers count as the same provider.
		if (provider1 == null) 
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public void stopRecievingLocationUpdates() {
		_locManager.removeUpdates(_locListener);
	}


	public void startRecievingLocationUpdates() {
		if (_locListener != null) {
			if (_locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.d("GeoLocationFinder : ", "GPS Provider enabled");
				// Zero minimum time and distance ask for every update the provider delivers.
				_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locListener);
			}
			else {
				Log.d("GeoLocationFinder : ", "Network Provider enabled");
				_locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _locListener);
			}
		}
	}
}
