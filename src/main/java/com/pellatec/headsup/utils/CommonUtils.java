/*
 * Shared helpers behind the periodic heads-up check. isHeadsUpAvailable opens a table handler only
 * to ask whether any item is selected. checkForDB takes a current Location and walks the selected
 * items. For the first item whose threshold is met (a kilometre radius, a mile radius or a travel
 * time from a directions request), it schedules AlarmReceiverActivity through setNotification and
 * clears that row's selected flag. checkForDB keeps its working Bean and Locations in fields of
 * the single shared instance, so overlapping calls share them.
 */
package com.pellatec.headsup.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.os.StrictMode;

import com.pellatec.headsup.AlarmReceiverActivity;
import com.pellatec.headsup.db.Bean;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.gapi.GDirectionsResponse;
import com.pellatec.headsup.gapi.GsonParser;
import com.pellatec.headsup.log.Log;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class CommonUtils {

	/**
	 * Meters in one mile, to convert miles to meters
	 */
	private static final double MILES_METER = 1609.34;
	/**
	 * for notification alarm no
	 */
	private static int no = 1;

	// ------------------ FIELDS ------------------
	HeadsUpTableHandler headsUpTableHandler = null;
	/**
	 * The single instance of the class.
	 */
	private static final CommonUtils INSTANCE = new CommonUtils();

	/**
	 * Overwritten for every row checkForDB reads.
	 */
	private Bean beanObject;

	/**
	 * location holds the fix passed to checkForDB; locationTo is rebuilt for each item's stored
	 * coordinates.
	 */
	private Location location, locationTo;

	// ------------------- METHODS ----------------

	/**
	 * Accesses the single instance of the class.
	 */
	public static CommonUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Prevents the instance from being cloned.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Prevents the class from being instantiated elsewhere.
	 */
	private CommonUtils() {
	}

	/**
	 * check Whether the Service is Running
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isServiceRunning(Context ctx) {
		boolean returnFlag = false;
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// Any running service whose class name contains the package string counts, so the
			// first such match returns true. Names seen before it are logged.
			if (service.service.getClassName().contains(
					"com.pellatec.headsup")) {
				returnFlag = true;
				return returnFlag;
			}
			Log.d("SERVICE", service.service.getClassName());
		}
		return returnFlag;
	}

	/**
	 * Check Heads Up Items available in Database
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isHeadsUpAvailable(Context ctx) {
		boolean returnFlag = false;
		// A fresh handler is opened and closed around this one count. MinuteBroadcastService calls
		// this on every tick.
		HeadsUpTableHandler headsUpTableHandler = new HeadsUpTableHandler(ctx);
		headsUpTableHandler.open();
		if (headsUpTableHandler.isHeadUpAvailable()) {
			returnFlag = true;
		}
		headsUpTableHandler.close();
		return returnFlag;
	}

	/**
	 * Convert the first Address of the list to a String
	 */
	public static String convertListAddresstoString(List<Address> locationsList) {
		StringBuilder locations = new StringBuilder();
		
		// A null or empty list yields ""; only the first Address is used.
		if(locationsList != null && !locationsList.isEmpty()){
			Address locationAddr = locationsList.get(0);
			if (locationAddr.getFeatureName() != null)
				locations.append(locationAddr.getFeatureName());
			// Example: feature "12", thoroughfare "High St", locality "Leeds", country "UK" gives
			// "12, High St, Leeds, UK". A thoroughfare equal to the feature name, ignoring case,
			// is left out.
			if (locationAddr.getThoroughfare() != null
					&& !locationAddr.getThoroughfare().equalsIgnoreCase(locationAddr.getFeatureName()))
				locations.append(", ").append(locationAddr.getThoroughfare());
			if (locationAddr.getSubThoroughfare() != null)
				locations.append(", ").append(locationAddr.getSubThoroughfare());
			if (locationAddr.getSubLocality() != null)
				locations.append(", ").append(locationAddr.getSubLocality());
			if (locationAddr.getLocality() != null)
				locations.append(", ").append(locationAddr.getLocality());
			if (locationAddr.getCountryName() != null)
				locations.append(", ").append(locationAddr.getCountryName());
		}
		
		return locations.toString();
	}	

	/**
	 * Check for DB
	 */
	public void checkForDB(Location loc, Context context) {
		// The handler is stored in the shared field and replaced on each call.
		headsUpTableHandler = new HeadsUpTableHandler(context);
		location = loc;
		try {

			// With a null location nothing is opened and the method returns.
			if (location != null) {
				headsUpTableHandler.open();
				Cursor cursor = headsUpTableHandler.getSelectedCursor();
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Reset for each row; it is set true only when this row fires.
							boolean alarmFlag = false;
							// Each item is tried on its own, so a failing one leaves the rest checked.
							try {

							beanObject = new Bean();
							beanObject.setId(Integer.parseInt(cursor
									.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_ID))));
							beanObject
									.setAddress(cursor.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_ADDRESS)));

							beanObject
									.setLatitute(cursor.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_LATITUTE)));
							beanObject
									.setLongitude(cursor.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_LONGITUDE)));

							beanObject
									.setDistance(Integer.parseInt(cursor.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_DISTANCE))));
							beanObject
									.setMiles(Integer.parseInt(cursor.getString(cursor
											.getColumnIndex(HeadsUpTableHandler.COLUMN_MILES))));
							beanObject.setTime(Integer.parseInt(cursor.getString(cursor
									.getColumnIndex(HeadsUpTableHandler.COLUMN_TIME))));
							beanObject.setType(Integer.parseInt(cursor.getString(cursor
									.getColumnIndex(HeadsUpTableHandler.COLUMN_TYPE))));

							// A coordinate that fails parseDouble jumps to the per-row catch, and
							// only this item is skipped.
							locationTo = new Location("point A");
							locationTo.setLatitude(Double.parseDouble(beanObject
									.getLatitute()));
							locationTo.setLongitude(Double.parseDouble(beanObject
									.getLongitude()));

							// A type other than 1, 2 or 3 matches no case, so the row is passed
							// over.
							switch (beanObject.getType()) {
							case 1: // distance in kilometers
								// Defaults to 1 metre when no positive distance is stored;
								// distance 3 becomes 3000, compared with distanceTo, which returns
								// metres.
								long dis = 1;
								if (beanObject.getDistance() > 0) {
									dis = beanObject.getDistance() * 1000;
								}
								Log.d("HEADSUP", "location:" + location.getLatitude() + ":"
										+ location.getLongitude());
								Log.d("HEADSUP", "locationTo:" + locationTo.getLatitude()
										+ ":" + locationTo.getLongitude());
								Log.d("HEADSUP", "distance:" + dis);
								Log.d("HEADSUP", "distance bet:"
										+ location.distanceTo(locationTo));
								// Clearing selected removes the row from later getSelectedCursor
								// and isHeadUpAvailable results, so each item fires once.
								if (dis >= location.distanceTo(locationTo)) {
									setNotification(context, beanObject.getAddress());
									ContentValues values = new ContentValues();
									values.put(HeadsUpTableHandler.COLUMN_SELECTED, 0);
									headsUpTableHandler.update(values,
											Integer.toString(beanObject.getId()));
									alarmFlag = true;
								}
								break;

							case 2: // distance in miles
								// Example: miles 2 gives 2 × 1609.34 = 3218.68 metres; the default
								// is 1.0 metre.
								double dis1 = 1.0;
								if (beanObject.getMiles() > 0) {
									dis1 = beanObject.getMiles() * MILES_METER;
								}
								Log.d("HEADSUP", "location:" + location.getLatitude() + ":"
										+ location.getLongitude());
								Log.d("HEADSUP", "locationTo:" + locationTo.getLatitude()
										+ ":" + locationTo.getLongitude());
								Log.d("HEADSUP", "miles distance:" + dis1);
								Log.d("HEADSUP", "distance bet:"
										+ location.distanceTo(locationTo));
								if (dis1 >= location.distanceTo(locationTo)) {
									setNotification(context, beanObject.getAddress());
									ContentValues values = new ContentValues();
									values.put(HeadsUpTableHandler.COLUMN_SELECTED, 0);
									headsUpTableHandler.update(values,
											Integer.toString(beanObject.getId()));
									alarmFlag = true;
								}
								break;								

							case 3: // travel time in minutes
								int min = beanObject.getTime();
								// Without network the item is skipped this round and stays
								// selected.
								if (DeviceStateHandler.isInternetAvailable(context)) {

									// allows the directions request on this thread
									StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
											.permitAll().build();
									StrictMode.setThreadPolicy(policy);

									String json = GsonParser.getTime(location, locationTo);
									GDirectionsResponse result = new Gson().fromJson(
											json, GDirectionsResponse.class);

									// Only a status equal to "OK", after trimming and ignoring
									// case, is acted on; any other status leaves the row
									// unchanged.
									if (result != null && result.getStatus() != null) {
										if (result.getStatus().trim()
												.equalsIgnoreCase("OK")) {
											Log.d("HEADSUP",
													"mins db :"
															+ min);
											Log.d("HEADSUP",
													"mins away :"
															+ getMins(result
																	.getRoute(0)
																	.getLegs().get(0)
																	.getDuration()
																	.getText()));

											// Uses the duration text of the first leg of the first
											// route. For example, "12 mins" with min 15 fires
											// because 12 ≤ 15, while "1 hour 5 mins" gives -1 and
											// never fires.
											int res = getMins(result.getRoute(0)
													.getLegs().get(0).getDuration()
													.getText());
											if (res != -1 && res <= min) {

												setNotification(context,
														beanObject.getAddress());
												ContentValues values = new ContentValues();
												values.put(
														HeadsUpTableHandler.COLUMN_SELECTED,
														0);
												headsUpTableHandler.update(values,
														Integer.toString(beanObject
																.getId()));
												alarmFlag = true;
											}
										}
									}
								}
								break;
							}

							} catch (Exception e) {
							}

							// The loop stops after the first item that fires, so at most one
							// notification goes out per call. Later items wait for the next call.
							if (alarmFlag)
								break;

						} while (cursor.moveToNext());
					}
				}
				// Reached only when the loop ends normally; an exception outside the per-row try
				// goes to the outer catch.
				cursor.close();
				headsUpTableHandler.close();

			}

		} catch (Exception e) {
		}

	}
		
	/**
	 * Configures and sends an Intent using the AlarmManager to show the
	 * Notification at the specified time.
	 */
	public void setNotification(Context context, String message) {

		Calendar cal = Calendar.getInstance();
		// The alarm goes off two seconds after the call.
		cal.add(Calendar.SECOND, 2);

		Intent intent = new Intent(context, AlarmReceiverActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("message", message);
		// The static counter gives each PendingIntent its own request code. FLAG_CANCEL_CURRENT
		// therefore replaces none of the earlier pending alarms; the counter starts again at 1
		// with each new process.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, no++,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Check for String is Null or Empty
	 * 
	 * @param str
	 * @return
	 */
	public boolean isEmptyOrNull(String str) {
		// A string of only whitespace also counts as empty.
		boolean returnFlag = false;
		if (str == null)
			returnFlag = true;
		else if (str.trim().equalsIgnoreCase(""))
			returnFlag = true;
		return returnFlag;
	}

	/**
	 * Minutes of a duration text such as "12 mins", or -1 if it has larger
	 * units.
	 */
	public static int getMins(String time) {
		int mins = -1;
		// Example: "12 mins" passes, the substring before "min" is "12 ", and the result is 12.
		// Any text containing hour, day, week, month or year returns -1.
		if (time.toLowerCase().contains("min")
				&& !time.toLowerCase().contains("hour")
				&& !time.toLowerCase().contains("day")
				&& !time.toLowerCase().contains("week")
				&& !time.toLowerCase().contains("month")
				&& !time.toLowerCase().contains("year")) {
			String str = time.substring(0, time.indexOf("min"));
			mins = Integer.parseInt(str.trim());
		}
		return mins;
	}

}
