package com.pellatec.headsup.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.pellatec.headsup.custom.MyLocation;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.utils.CommonUtils;

/**
 * Polls every 30 seconds and fetches a location only while a selected item exists.
 */
public class MinuteBroadcastService extends Service {

	public static final String BROADCAST_ACTION = "com.pellatec.headsup.service.checkheadsup";
	Intent intent;
	private final Handler handler = new Handler();
	HeadsUpTableHandler headsUpTableHandler = null;

	/** Called when the service is being created. */
	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent(BROADCAST_ACTION);
		headsUpTableHandler = new HeadsUpTableHandler(getApplicationContext());
	}

	/** The service is starting, due to a call to startService() */
	@Override
	public void onStart(Intent intent, int startid) {
		int seconds = 1;

		// Clearing first means repeated startService calls keep one loop, not several; the first
		// check runs after 1 second.
		handler.removeCallbacks(checkHeadsUpItem);
		handler.postDelayed(checkHeadsUpItem, 1000 * seconds);
	}

	/** A client is binding to the service with bindService() */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called when the service is being destroyed. */
	@Override
	public void onDestroy() {
		// Stops any check already posted.
		handler.removeCallbacks(checkHeadsUpItem);
		super.onDestroy();
	}


	// Checks the selected heads-up items every 30 seconds
	private Runnable checkHeadsUpItem = new Runnable() {
		public void run() {
			boolean alarmFlag = false;
			try {
				// A failed lookup counts as no selected items, and the loop still reschedules.
				alarmFlag = CommonUtils
						.isHeadsUpAvailable(getApplicationContext());
			} catch (Exception e) {			
			}

			if (alarmFlag) {

				MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

					@Override
					public void gotLocation(Location location) {
						// Got the location!

						CommonUtils.getInstance().checkForDB(location,
								getApplicationContext());
						CommonUtils.isHeadsUpAvailable(getApplicationContext());

						// While items are selected, the next check is posted only from here, once
						// a location arrives.
						handler.postDelayed(checkHeadsUpItem, 1000 * 30);
					}
				};

				MyLocation myLocation = new MyLocation();
				myLocation.getLocation(getApplicationContext(), locationResult);

			} else {
				handler.postDelayed(checkHeadsUpItem, 1000 * 30);
			}
		}
	};

}
