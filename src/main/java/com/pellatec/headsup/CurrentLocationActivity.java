/*
 * Lets the user pick a place on a Google map and save it as a new HeadsUp row. A place is found in
 * three ways: a search box that forward-geocodes typed text into up to five suggestions, a tap on
 * the map that reverse-geocodes the point, or the current-location item, which gets a fix through
 * MyLocation and reverse-geocodes it. Each path clears the map before dropping one orange marker
 * whose snippet is the address text, so at most one marker exists. Tapping that marker's info
 * window builds a Bean from the marker, inserts it through HeadsUpTableHandler and closes the
 * screen.
 */
package com.pellatec.headsup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.pellatec.headsup.custom.MyLocation;
import com.pellatec.headsup.db.Bean;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.utils.CommonUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CurrentLocationActivity extends SherlockFragmentActivity
		implements GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener
{

	/**
	 * Camera starting point at zoom 5, shown until zoomToMyLocation gets a fix.
	 */
	static final LatLng INDIA = new LatLng(22.167058, 79.431152);
	private static final String MAP_FRAGMENT_TAG = "map";

	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	private UiSettings mUiSettings;
	private Geocoder geocoder;
	HeadsUpTableHandler headsUpTableHandler = null;
	SharedPreferences prefs;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme and the overlay action bar feature are set before super.onCreate and
		// setContentView, because window features must be requested before content is added.
		setTheme(HeadsUpActivity.THEME);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_location);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.abs__ab_solid_light_holo));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setUpMapIfNeeded();
		// This geocoder serves the reverse lookups in onMapClick and getCurrentLocation; the
		// search uses the separate geoCoder field.
		geocoder = new Geocoder(this, Locale.getDefault());
		headsUpTableHandler = new HeadsUpTableHandler(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/***** Sets up the map if it is possible to do so *****/
	private void setUpMapIfNeeded()
	{
		// getMap can return null when the map is not yet available; then nothing is configured and
		// onResume tries again.
		if (mMap == null)
		{
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null)
			{
				// Starts over INDIA at zoom 5, then zoomToMyLocation animates to zoom 16 when a
				// fix arrives.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
				zoomToMyLocation();
				mMap.setOnMapClickListener(this);
				mMap.setOnInfoWindowClickListener(this);

				mUiSettings = mMap.getUiSettings();
				mMap.setMyLocationEnabled(true);
				mUiSettings.setZoomControlsEnabled(true);
				mUiSettings.setCompassEnabled(true);
				// onResume runs after this and sets the location button to true, so that value is
				// the one in effect.
				mUiSettings.setMyLocationButtonEnabled(false);
				mUiSettings.setScrollGesturesEnabled(true);
				mUiSettings.setZoomGesturesEnabled(true);
				mUiSettings.setTiltGesturesEnabled(true);
				mUiSettings.setRotateGesturesEnabled(true);
			}
		}
	}

	/**
	 * State shared by the two search listeners: onEditorAction fills address, name and adapter,
	 * and onItemClick reads adapter to look the chosen line up again.
	 */
	ArrayAdapter<String> adapter;
	AutoCompleteTextView enteredText;
	List<Address> address;
	Geocoder geoCoder;
	String[] name;

	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// menu.add(title) gives this item id 0, which case 0 in onOptionsItemSelected matches;
		// because it is added first, it is also menu.getItem(0).
		MenuItem searchItem = menu.add("Search");
		searchItem.setIcon(R.drawable.search).setActionView(
				R.layout.collapsible_edittext).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());

		// enteredText stays null until this menu is built, which is why the other handlers hide
		// the keyboard inside a try.
		enteredText = (AutoCompleteTextView) menu.getItem(0).getActionView();
		enteredText.setThreshold(0);
		enteredText.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Disables the search item once a suggestion has been chosen.
				menu.getItem(0).setEnabled(false);
				try
				{
					// The chosen address line is geocoded again with a limit of one, so the marker
					// uses that single result rather than the earlier list.
					address = geoCoder.getFromLocationName(adapter.getItem(
							position).toString(), 1);

				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					return;
				}
				// With no match for the chosen line the map is left as it is.
				if (address == null || address.isEmpty())
				{
					return;
				}
				LatLng location = new LatLng(address.get(0).getLatitude(),
						address.get(0).getLongitude());

				mMap.clear();
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location,
						16));
				Marker tapLocation = mMap
						.addMarker(new MarkerOptions()
								.position(location)
								.title(address.get(0).getFeatureName()
										+ "- Tap to add HeadsUp")
								.snippet(
										CommonUtils
												.convertListAddresstoString(address))
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

				tapLocation.showInfoWindow();
			}
		});

		enteredText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(enteredText.getWindowToken(), 0);

				// Typed text is geocoded into at most five addresses, and each suggestion is the
				// first address line, so name[i] matches address index i; three matches give a
				// three-entry dropdown.
				String words = enteredText.getText().toString();
				try
				{
					address = geoCoder.getFromLocationName(words, 5);
					name = new String[address.size()];
					int i = 0;
					for (Address add : address)
					{
						System.out.println(add.toString());
						name[i++] = add.getAddressLine(0);
					}
					// A new adapter replaces the previous one on every search.
					adapter = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.list_item, name);
					enteredText.setAdapter(adapter);
					enteredText.showDropDown();
					return true;
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

				// Returns true on failure too, so the editor action is always consumed and the old
				// suggestions stay.
				return true;
			}
		});
		// Id 3 routes this item to getCurrentLocation in onOptionsItemSelected.
		MenuItem currentLocation = menu.add(0, 3, 0, "Currect Location");
		currentLocation.setIcon(R.drawable.currentlocation).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean state = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			state = true;
			break;
		case 0:
			try
			{
				AutoCompleteTextView actv = (AutoCompleteTextView) item
						.getActionView();
				// Focuses the search field so the keyboard appears; super still handles the item
				// afterwards.
				setKeyboardFocus(actv);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			state = super.onOptionsItemSelected(item);
			break;
		case 3:
			state = true;
			getCurrentLocation();
			break;
		default:
			state = super.onOptionsItemSelected(item);
		}
		return state;
	}

	/**
	 * Empty body with no super call, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setUpMapIfNeeded();
		if (mMap != null)
		{
			mUiSettings.setZoomControlsEnabled(true);
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(true);
			mMap.setMyLocationEnabled(true);
			mUiSettings.setScrollGesturesEnabled(true);
			mUiSettings.setZoomGesturesEnabled(true);
			mUiSettings.setTiltGesturesEnabled(true);
			mUiSettings.setRotateGesturesEnabled(true);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void zoomToMyLocation()
	{
		// The camera and toast are touched only through runOnUiThread, so this works whichever
		// thread calls gotLocation.
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
		{
			@Override
			public void gotLocation(final Location loc)
			{
				// Got the location!
				if (loc != null)
				{
					final LatLng latLng = new LatLng(loc.getLatitude(),
							loc.getLongitude());
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							mMap.animateCamera(CameraUpdateFactory
									.newLatLngZoom(latLng, 16));
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(CurrentLocationActivity.this,
									"Cannot determine location",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);
	}

	private void getCurrentLocation()
	{
		// Makes the same location request as zoomToMyLocation, but then reverse-geocodes the fix
		// and marks it like a map tap, at zoom 15.
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
		{
			@Override
			public void gotLocation(final Location loc)
			{
				// Got the location!
				if (loc != null)
				{
					final LatLng latLng = new LatLng(loc.getLatitude(),
							loc.getLongitude());

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										enteredText.getWindowToken(), 0);
							}
							catch (Exception e)
							{

							}
							// The map is cleared before the lookup, so a failed or empty lookup
							// leaves no marker and the camera unmoved.
							mMap.clear();
							List<Address> locationsList = null;
							try
							{
								locationsList = geocoder.getFromLocation(
										latLng.latitude, latLng.longitude, 1);
							}
							catch (IOException e)
							{
								Toast.makeText(
										CurrentLocationActivity.this,
										"Unable to get tapped location. Geocoder service is not available. Try again later",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							if (locationsList != null && !locationsList.isEmpty())
							{
								mMap.animateCamera(CameraUpdateFactory
										.newLatLngZoom(latLng, 15));

								Marker tapLocation = mMap
										.addMarker(new MarkerOptions()
												.position(latLng)
												.title(locationsList.get(0)
														.getFeatureName()
														+ "- Tap to add HeadsUp")
												.snippet(
														CommonUtils
																.convertListAddresstoString(locationsList))
												.icon(BitmapDescriptorFactory
														.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
								tapLocation.showInfoWindow();

							}
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(CurrentLocationActivity.this,
									"Cannot determine location",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);
	}

	public static void setKeyboardFocus(final AutoCompleteTextView primaryTextField)
	{
		// The Handler binds to the calling thread's looper, here the UI thread, and the synthetic
		// tap runs 100 ms later, after the menu handling has returned.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// A down followed by an up at the view's own (0, 0) acts as a tap, giving the
				// field focus.
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}

	@Override
	public void onMapClick(LatLng latLng)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enteredText.getWindowToken(), 0);
		}
		catch (Exception e)
		{

		}
		// Clearing first keeps at most one marker; after a failed lookup the map is left empty.
		mMap.clear();
		List<Address> locationsList = null;
		try
		{
			locationsList = geocoder.getFromLocation(latLng.latitude,
					latLng.longitude, 1);
		}
		catch (IOException e)
		{
			Toast.makeText(
					CurrentLocationActivity.this,
					"Unable to get tapped location. Geocoder service is not available. Try again later",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		if (locationsList != null && !locationsList.isEmpty())
		{
			// newLatLng keeps the current zoom, unlike the search and current-location paths,
			// which zoom to 16 and 15.
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

			Marker tapLocation = mMap
					.addMarker(new MarkerOptions()
							.position(latLng)
							.title(locationsList.get(0).getFeatureName()
									+ "- Tap to add HeadsUp")
							.snippet(
									CommonUtils
											.convertListAddresstoString(locationsList))
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
			tapLocation.showInfoWindow();

		}
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Coordinates are stored as strings by concatenation, so latitude 22.167058 becomes
		// "22.167058"; the address is the marker snippet built by CommonUtils.
		Bean object = new Bean();
		object.setAddress(marker.getSnippet());
		object.setLatitute(marker.getPosition().latitude + "");
		object.setLongitude(marker.getPosition().longitude + "");
		// These four fields get the same fixed values for every new row.
		object.setDistance(2);
		object.setMiles(2);
		object.setTime(5);
		object.setSelected(1);
		// "listpref" (default "1") is parsed as an int: 1, 2 and 3 set the matching type, any
		// other number leaves setType uncalled, and non-numeric text throws NumberFormatException.
		switch (Integer.parseInt(prefs.getString("listpref", "1")))
		{
		case 1:
			object.setType(1);
			break;
		case 2:
			object.setType(2);
			break;
		case 3:
			object.setType(3);
			break;

		}
		// open, insert and close run in that order on each tap, and finish then returns to the
		// previous screen.
		headsUpTableHandler.open();
		headsUpTableHandler.insert(object);
		headsUpTableHandler.close();
		finish();
	}

	private void showLocation(LatLng latLng)
	{
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}
}
