/*
 * Shows the settings from R.layout.pref and keeps the summaries of the vibrate checkbox and the
 * list choice in step with the stored values. onResume sets both summaries and registers the
 * change listener, onPause unregisters it, and onSharedPreferenceChanged updates whichever
 * summary's key changed while the screen is visible.
 */
package com.pellatec.headsup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class PrefActivity extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private CheckBoxPreference checkBoxPreference;
	private ListPreference listPreference;
	private SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(HeadsUpActivity.THEME);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pref);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		checkBoxPreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("checkBox");
		listPreference = (ListPreference) getPreferenceScreen()
				.findPreference("listpref");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the action bar without menu entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The default true means an unset checkbox is shown as vibrate on.
		if (key.equals("checkBox")) {
			checkBoxPreference
					.setSummary(sharedPreferences.getBoolean(key, true) ? "Vibrate On, by default"
							: "Vibrate Off");
		}

		if (key.equals("listpref")) {
			// The default "1" shows the kilometres summary, "2" shows miles, and any other value,
			// for example "3", shows minutes.
			if (sharedPreferences.getString(key, "1").equalsIgnoreCase("1")) {
				listPreference.setSummary("2 Kilometers, by default");
			} else if (sharedPreferences.getString(key, "1")
					.equalsIgnoreCase("2")) {
				listPreference.setSummary("2 Miles");
			} else {
				listPreference.setSummary("5 Minutes");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits summary updates to the time the
		// screen is visible, so onResume sets the summaries directly to catch changes made in
		// between.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		checkBoxPreference
				.setSummary(prefs.getBoolean("checkBox", true) ? "Vibrate On, by default"
						: "Vibrate Off");
		if (prefs.getString("listpref", "1").equalsIgnoreCase("1")) {
			listPreference.setSummary("2 Kilometers, by default");
		} else if (prefs.getString("listpref", "1").equalsIgnoreCase("2")) {
			listPreference.setSummary("2 Miles");
		} else {
			listPreference.setSummary("5 Minutes");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
}
