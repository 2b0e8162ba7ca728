package com.pellatec.headsup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatec.headsup.db.Bean;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.gapi.GsonParser;

import mapsweb.MapsWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the maps stand-in server runs, two saved places are the
 * run's input, the manifest's launcher activity opens and gets a GPS fix, and what the list screen
 * shows is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHeadsUp {
	@Test
	public void start() throws Exception {
		MapsWebServer maps = new MapsWebServer(0);
		System.setProperty(GsonParser.MAPS_URL_PROPERTY, maps.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		HeadsUpTableHandler table = new HeadsUpTableHandler(app).open();
		table.insert(place("Forum, Hosur Road, Bangalore", "12.9346", "77.6113", 1));
		table.insert(place("MG Road, Bangalore", "12.9756", "77.6066", 3));
		table.close();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen: " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		// The list loads at once, and again when the fix arrives
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			idle();
		}
		ListAdapter before = list.getAdapter();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.9716);
		fix.setLongitude(77.5946);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
			idle();
		}
		ListAdapter rows = list.getAdapter();
		System.out.println("Rows: " + (rows == null ? "none" : rows.getCount()));
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			for (int wait = 0; wait < 500 && ((ImageView) row.findViewById(R.id.staticMap)).getDrawable() == null; wait++) {
				idle();
			}
			BitmapDrawable map = (BitmapDrawable) ((ImageView) row.findViewById(R.id.staticMap)).getDrawable();
			System.out.println((((CheckBox) row.findViewById(R.id.bcheck)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) row.findViewById(R.id.txtAddress)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.txtdisplay)).getText() + " | map "
					+ (map == null ? "none" : map.getBitmap().getWidth() + "x" + map.getBitmap().getHeight()));
		}
		maps.stop();
	}

	private static Bean place(String address, String latitute, String longitude, int type) {
		Bean bean = new Bean();
		bean.setAddress(address);
		bean.setLatitute(latitute);
		bean.setLongitude(longitude);
		bean.setDistance(2);
		bean.setMiles(2);
		bean.setTime(5);
		bean.setSelected(1);
		bean.setType(type);
		return bean;
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}
}
