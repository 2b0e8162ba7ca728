package com.pellatec.headsup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pellatec.headsup.db.Bean;
import com.pellatec.headsup.db.HeadsUpTableHandler;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the tests set on the Robolectric host (rows, fixes, geocoder answers) and read back.
 */
final class Host {
	/** Home of the test fixes; 0.009 degrees of latitude is about 1 km. */
	static final double LAT = 12.97, LNG = 77.59, KM = 0.009;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static long insert(String address, double kmNorth, int type, int selected) {
		Bean bean = new Bean();
		bean.setAddress(address);
		bean.setLatitute(String.valueOf(LAT + kmNorth * KM));
		bean.setLongitude(String.valueOf(LNG));
		bean.setDistance(2);
		bean.setMiles(2);
		bean.setTime(5);
		bean.setSelected(selected);
		bean.setType(type);
		HeadsUpTableHandler handler = new HeadsUpTableHandler(app()).open();
		long id = handler.insert(bean);
		handler.close();
		return id;
	}

	/** The row's columns by name, or null when it is gone. */
	static String column(long id, String column) {
		HeadsUpTableHandler handler = new HeadsUpTableHandler(app()).open();
		Cursor cursor = handler.getSelectedCursor(id);
		String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		cursor.close();
		handler.close();
		return value;
	}

	static int rows() {
		HeadsUpTableHandler handler = new HeadsUpTableHandler(app()).open();
		int count = handler.getAllRecord().size();
		handler.close();
		return count;
	}

	static Location location(double kmNorth) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT + kmNorth * KM);
		location.setLongitude(LNG);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** A new GPS fix at the home point, delivered to the listeners. */
	static void fix() {
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(0));
		idle(0);
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the condition holds, for work on background threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static Address address(String feature, String street, double kmNorth) {
		Address address = new Address(Locale.US);
		address.setFeatureName(feature);
		address.setThoroughfare(street);
		address.setLocality("Bangalore");
		address.setAddressLine(0, feature + ", Bangalore");
		address.setLatitude(LAT + kmNorth * KM);
		address.setLongitude(LNG);
		return address;
	}

	/** The geocoder of the host, answering by name and by point with the places set here. */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		static List<Address> places = new ArrayList<Address>();
		static boolean down = false;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
			return answer(max);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			List<Address> found = new ArrayList<Address>();
			for (Address place : answer(places.size())) {
				if (place.getAddressLine(0).contains(name) && found.size() < max) {
					found.add(place);
				}
			}
			return found;
		}

		static List<Address> answer(int max) throws IOException {
			if (down) {
				throw new IOException("geocoder not available");
			}
			return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
		}
	}
}
