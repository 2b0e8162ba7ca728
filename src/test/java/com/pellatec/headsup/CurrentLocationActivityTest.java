/*
 * Robolectric tests of the place-picking map screen, with Host.ShadowPlaces installed as a shadow.
 * Its places list supplies the addresses, and setting down makes lookups fail. map is the first
 * child of the map fragment's view, and its only child after a pick is the info window text. The
 * tests cover picking by tap, search and fix, the failure toasts, and saving the picked place as a
 * row.
 */
package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pellatec.headsup.db.HeadsUpTableHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowPlaces.class)
public class CurrentLocationActivityTest {
	private CurrentLocationActivity activity;
	private ViewGroup map;

	@Before
	public void openMap() {
		// Static fields on the shadow outlive a single test, so both are reset before the activity
		// is built.
		Host.ShadowPlaces.down = false;
		Host.ShadowPlaces.places = Arrays.asList(Host.address("Forum", "Hosur Road", 3),
				Host.address("MG Road", "MG Road", 1));
		activity = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
		map = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map)
				.getView()).getChildAt(0);
	}

	private void clickBarItem(String title) {
		ArrayList<View> views = new ArrayList<View>();
		// Action bar items are matched by a content description equal to the given title.
		activity.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		views.get(0).performClick();
		Host.idle(1);
	}

	private String infoWindow() {
		// Exactly one child is required, so a leftover second window would fail here.
		assertEquals(1, map.getChildCount());
		return ((TextView) map.getChildAt(0)).getText().toString();
	}

	@Test
	public void tapSearchOrCurrentLocationShowsOneMarker() {
		map.performClick();
		// A tap picks the first listed place, Forum. The window shows its name, the add hint and
		// its full address.
		assertEquals("Forum- Tap to add HeadsUp\nForum, Hosur Road, Bangalore", infoWindow());

		clickBarItem("Search");
		activity.enteredText.setText("Bangalore");
		activity.enteredText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search offers both places, and index 1 picks MG Road.
		assertEquals(2, activity.enteredText.getAdapter().getCount());
		Host.idle(1);
		activity.enteredText.setListSelection(1);
		activity.enteredText.performCompletion();
		assertEquals("MG Road- Tap to add HeadsUp\nMG Road, Bangalore", infoWindow());

		clickBarItem("Currect Location");
		Host.fix();
		// A fix also resolves to Forum, and its window replaces the MG Road one.
		assertEquals("Forum- Tap to add HeadsUp\nForum, Hosur Road, Bangalore", infoWindow());

		// Home leads back to HeadsUpActivity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(HeadsUpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failuresAreToldAndLeaveTheMapEmpty() {
		clickBarItem("Search");
		activity.enteredText.setText("Bangalore");
		activity.enteredText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.idle(1);
		// Lookups fail only after the suggestions have loaded, so the failure hits the chosen
		// item.
		Host.ShadowPlaces.down = true;
		activity.enteredText.setListSelection(1);
		activity.enteredText.performCompletion();
		assertEquals(0, map.getChildCount());

		map.performClick();
		assertEquals("Unable to get tapped location. Geocoder service is not available. Try again later",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, map.getChildCount());

		clickBarItem("Currect Location");
		// No fix is ever given, so the wait ends in the cannot-determine toast with the map still
		// empty.
		Host.idle(30);
		assertEquals("Cannot determine location", ShadowToast.getTextOfLatestToast());
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void tappingTheInfoWindowSavesTheHeadsUp() {
		// listpref 3 ends up as the row's type, as the last assertion checks.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("listpref", "3").commit();
		map.performClick();
		// Clicking the info window saves the place and closes the screen.
		map.getChildAt(0).performClick();

		assertTrue(activity.isFinishing());
		HeadsUpTableHandler handler = new HeadsUpTableHandler(activity).open();
		assertEquals(1, handler.getAllRecord().size());
		com.pellatec.headsup.db.Bean row = handler.getAllRecord().get(0);
		handler.close();
		assertEquals("Forum, Hosur Road, Bangalore", row.getAddress());
		// The saved coordinates are INDIA's, not the place's, as these assertions require.
		assertEquals(String.valueOf(CurrentLocationActivity.INDIA.latitude), row.getLatitute());
		assertEquals(String.valueOf(CurrentLocationActivity.INDIA.longitude), row.getLongitude());
		// Expects distance 2, miles 2, time 5, armed and type 3. All three limits are stored even
		// for a minutes row.
		assertEquals("2 2 5 1 3", row.getDistance() + " " + row.getMiles() + " " + row.getTime() + " "
				+ row.getSelected() + " " + row.getType());
	}
}
