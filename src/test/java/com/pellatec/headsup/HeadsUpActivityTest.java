/*
 * Robolectric tests of the main list screen with native graphics, so downloaded maps decode to
 * real bitmaps. A local MapsWebServer is started before each test, set as GsonParser's base URL
 * and stopped afterward. Some tests stop it earlier to take it away mid-test. The helpers wait
 * until the adapter exists and then until a location fix replaces it. The tests cover row status
 * and maps, the service start, adding, the checkbox, swipe and delete.
 */
package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatec.headsup.custom.CustomSqlCursorAdapter;
import com.pellatec.headsup.gapi.GsonParser;
import com.pellatec.headsup.service.MinuteBroadcastService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import mapsweb.MapsWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadsUpActivityTest {
	private MapsWebServer maps;

	@Before
	public void startMaps() throws Exception {
		maps = new MapsWebServer(0);
		// Set before any activity is built, so every directions request in the test goes to this
		// server.
		System.setProperty(GsonParser.MAPS_URL_PROPERTY, maps.baseUrl());
	}

	@After
	public void stopMaps() {
		maps.stop();
	}

	private static void loaded(final HeadsUpActivity activity) throws Exception {
		// The adapter stays null until the first load finishes, so the check waits for it instead
		// of asserting at once.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getListAdapter() != null;
			}
		});
	}

	/** The list loads at once, and again when the fix arrives. */
	private static HeadsUpActivity reloadedByAFix(final HeadsUpActivity activity) throws Exception {
		loaded(activity);
		// The first adapter is kept so the wait can see the fix install a new one. Identity, not
		// content, is compared.
		final Object first = activity.getListAdapter();
		Host.fix();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getListAdapter() != first;
			}
		});
		return activity;
	}

	private HeadsUpActivity listAfterFix() throws Exception {
		// setup alone gives only the first load, and the tests read the reload that the fix
		// causes.
		return reloadedByAFix(Robolectric.buildActivity(HeadsUpActivity.class).setup().get());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachHeadsUpWithItsStatusAndMap() throws Exception {
		Host.insert("E hours away", 60, 3, 1);
		Host.insert("A near", 1, 1, 1);
		Host.insert("C miles", 15.5, 2, 0);
		Host.insert("B kms", 11.5, 1, 1);
		Host.insert("D minutes", 8, 3, 1);
		final HeadsUpActivity activity = Robolectric.buildActivity(HeadsUpActivity.class).setup().get();
		// Before any fix, the screen says it is waiting and starts the background service.
		assertEquals("Waiting for location", ShadowToast.getTextOfLatestToast());
		assertEquals(MinuteBroadcastService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		reloadedByAFix(activity);
		final ListView list = activity.getListView();
		// Binding each row downloads its static map once
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as convertView builds a fresh row each time, so every row binds and
			// fetches its map.
			list.getAdapter().getView(i, null, list);
		}
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				File[] maps = activity.getCacheDir().listFiles();
				for (File map : maps) {
					if (BitmapFactory.decodeFile(map.getPath()) == null) {
						return false;
					}
				}
				// Waits for five cache files that all decode. A file not yet complete decodes to
				// null and keeps the wait going.
				return maps.length == 5;
			}
		});
		// Rows come back in A to E order, not insert order, and each status follows its type. For
		// example, B is a 11.5 km type 1 row and reads 11+ Kms. C is 15.5 km of type 2, about 9.6
		// miles, so it reads 9+ Miles.
		String[][] expected = { { "A near", "You've reached" }, { "B kms", "11+ Kms away" },
				{ "C miles", "9+ Miles away" }, { "D minutes", "12 mins away" }, { "E hours away", "Far away" } };
		assertEquals(5, list.getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], text(row, R.id.txtAddress));
			assertEquals(expected[i][1], text(row, R.id.txtdisplay));
			// Only C was inserted with selected 0, so row 2 is the only unchecked box.
			assertEquals(i != 2, ((CheckBox) row.findViewById(R.id.bcheck)).isChecked());
			// The downloaded map is in the cache now, so it shows at once
			ImageView map = (ImageView) row.findViewById(R.id.staticMap);
			// Each cached bitmap is expected to be twice HeadsUpActivity.width wide.
			assertEquals(HeadsUpActivity.width * 2, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
		}

		// Without the directions service a travel time is unknown; the maps stay from the cache
		maps.stop();
		// Row 3 is D, a minutes row whose status needs the directions reply, so with the server
		// down it reads Unknown while its map still comes from the cache.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Unknown", text(row, R.id.txtdisplay));
		assertNotNull(((ImageView) row.findViewById(R.id.staticMap)).getDrawable());
	}

	@Test
	public void withoutALocationProviderTheListStillLoads() throws Exception {
		Host.insert("Office", 5, 1, 1);
		LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		HeadsUpActivity activity = Robolectric.buildActivity(HeadsUpActivity.class).setup().get();
		// With both providers off, the screen shows the location-access toast, yet the list still
		// loads from the table.
		assertEquals("Unable to fetch current location. Please check your location access",
				ShadowToast.getTextOfLatestToast());
		loaded(activity);
		assertEquals("Office", text(activity.getListView().getChildAt(0), R.id.txtAddress));
	}

	@Test
	public void aRunningServiceIsNotStartedAgain() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(Host.app(), MinuteBroadcastService.class);
		// Listing the service as running makes the activity skip starting it.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		HeadsUpActivity activity = Robolectric.buildActivity(HeadsUpActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnMapAndLoadsItOnce() throws Exception {
		Host.insert("A", 1, 1, 1);
		final HeadsUpActivity activity = listAfterFix();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog loading : ShadowDialog.getShownDialogs()) {
					if (loading.isShowing()) {
						return false;
					}
				}
				File[] cached = activity.getCacheDir().listFiles();
				// Waits until no dialog is showing and A's map is cached and decodable, so A is
				// fully loaded before B is added.
				return cached.length == 1 && BitmapFactory.decodeFile(cached[0].getPath()) != null;
			}
		});
		// With the server gone, B's map cannot be fetched.
		maps.stop();
		Host.insert("B", 2, 1, 1);
		CustomSqlCursorAdapter adapter = (CustomSqlCursorAdapter) activity.getListAdapter();
		adapter.updateList();
		ListView list = activity.getListView();
		// Row 0 is A, whose map shows from the cache at once.
		View row = adapter.getView(0, null, list);
		ImageView map = (ImageView) row.findViewById(R.id.staticMap);
		assertNotNull(map.getDrawable());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// The same view is rebound to B twice. A's picture must be cleared, and only one more
		// loading dialog may appear across the two binds.
		adapter.getView(1, row, list);
		adapter.getView(1, row, list);
		assertNull(map.getDrawable());
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void addNeedsConnectionAndPlayServices() {
		HeadsUpActivity activity = Robolectric.buildActivity(HeadsUpActivity.class).setup().get();
		ArrayList<View> views = new ArrayList<View>();
		// Views are matched by visible text, and the loop keeps the last Button, since views of
		// other kinds may carry the same text.
		activity.getWindow().getDecorView().findViewsWithText(views, "Add Heads Up", View.FIND_VIEWS_WITH_TEXT);
		Button add = null;
		for (View view : views) {
			if (view instanceof Button) {
				add = (Button) view;
			}
		}
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network, add shows the connection alert instead of opening the map.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		add.performClick();
		assertEquals("Please check your internet connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// Menu item id 1 runs the same add check. With a network but no Play services package it
		// shows the install alert and starts nothing.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("Please install/update your google play services",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installing a package under the Play services name is enough for the check to pass, so
		// add opens CurrentLocationActivity.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		add.performClick();
		assertEquals(CurrentLocationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkboxTurnsTheAlertOnAndOff() throws Exception {
		long id = Host.insert("Office", 5, 1, 1);
		HeadsUpActivity activity = listAfterFix();
		CheckBox check = (CheckBox) activity.getListView().getChildAt(0).findViewById(R.id.bcheck);
		check.performClick();
		// Each click writes the new state to the row's selected column at once.
		assertEquals("0", Host.column(id, "selected"));
		check.performClick();
		assertEquals("1", Host.column(id, "selected"));
	}

	private static void drag(ListView list, View row, float dx) {
		// The drag runs along the row's vertical middle, starting at x 10.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Positions go half the distance, then the full distance. The up repeats the last move's
		// x, so it adds no travel.
		float[] xs = { 10, 10 + dx / 2, 10 + dx, 10 + dx };
		for (int i = 0; i < actions.length; i++) {
			// Events are 200 ms apart, giving the velocity tracker a real time span.
			MotionEvent event = MotionEvent.obtain(now, now + i * 200, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		Host.idle(1);
	}

	@Test
	public void swipeOrDeleteRemovesTheRow() throws Exception {
		long home = Host.insert("Home", 5, 1, 1);
		long office = Host.insert("Office", 5, 1, 1);
		long shop = Host.insert("Shop", 5, 1, 1);
		final HeadsUpActivity activity = listAfterFix();
		final ListView list = activity.getListView();

		// A short drag springs back
		drag(list, list.getChildAt(1), list.getWidth() / 5f);
		assertEquals(3, Host.rows());
		// The short drag was animated back to zero offset.
		assertEquals(0f, list.getChildAt(1).getTranslationX(), 0f);

		// On a 1080 px list, the earlier fifth is 216 px, under the 360 px third, and springs
		// back. This half, 540 px, passes the third and dismisses.
		drag(list, list.getChildAt(1), list.getWidth() / 2f);
		// The dismissed middle row is gone from the table, so its address reads null. The list
		// shrinks, and Shop moves up to position 1.
		assertNull(Host.column(office, "address"));
		assertEquals(2, list.getCount());
		assertEquals("Shop", text(list.getAdapter().getView(1, null, list), R.id.txtAddress));

		// onDelete takes a list position, so 0 removes Home. The list count changes only later,
		// hence the wait.
		activity.onDelete(0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		assertNull(Host.column(home, "address"));
		assertEquals("Shop", Host.column(shop, "address"));
		assertEquals(1, list.getCount());
	}
}
