package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
	@Test
	public void settingsMenuOpensSummariesFollowTheValues() {
		HeadsUpActivity list = Robolectric.buildActivity(HeadsUpActivity.class).setup().get();
		shadowOf(list).clickMenuItem(3);
		assertEquals(PrefActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		prefs.edit().putString("listpref", "2").putBoolean("checkBox", false).commit();
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
		assertEquals("Vibrate Off", activity.findPreference("checkBox").getSummary());
		assertEquals("2 Miles", activity.findPreference("listpref").getSummary());

		prefs.edit().putString("listpref", "3").putBoolean("checkBox", true).commit();
		assertEquals("Vibrate On, by default", activity.findPreference("checkBox").getSummary());
		assertEquals("5 Minutes", activity.findPreference("listpref").getSummary());
		prefs.edit().putString("listpref", "1").commit();
		assertEquals("2 Kilometers, by default", activity.findPreference("listpref").getSummary());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(HeadsUpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
