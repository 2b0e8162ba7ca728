/*
 * Robolectric tests of the background check. Boot starts MinuteBroadcastService, and
 * CommonUtils.checkForDB decides for each row whether to schedule an alert. An alert shows as an
 * RTC_WAKEUP alarm whose intent opens AlarmReceiverActivity with the row's address, and the
 * alerted row's selected column drops from 1 to 0. Host.insert takes an address, km away, type and
 * selected, as the cases table shows.
 */
package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.gapi.GsonParser;
import com.pellatec.headsup.service.MinuteBroadcastService;
import com.pellatec.headsup.utils.CommonUtils;

import mapsweb.MapsWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Robolectric's shadow records scheduled alarms instead of firing them, so the tests count and
	 * inspect them.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bootStartsTheServiceWhichAlertsTheRowInRange() throws Exception {
		// Delivered as the system does to the receivers the manifest names for it
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Each receiver class is created by reflection and called directly, so the test does not
		// depend on which class listens for boot.
		for (ResolveInfo receiver : Host.app().getPackageManager().queryBroadcastReceivers(boot, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Host.app(), boot);
		}
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(MinuteBroadcastService.class.getName(), started.getComponent().getClassName());

		// Far is 20 km away and Near 1 km. Both are armed type 1 rows, so only Near is within the
		// 2 km limit.
		long far = Host.insert("Far", 20, 1, 1);
		long near = Host.insert("Near", 1, 1, 1);
		Robolectric.buildService(MinuteBroadcastService.class, started).create().startCommand(0, 1);
		Host.idle(2);
		Host.fix();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alert should be due about 2000 ms from now, with a one-second tolerance. For
		// example, a trigger 2400 ms ahead passes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 2000) < 1000);
		Intent alert = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiverActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("Near", alert.getStringExtra("message"));
		// Only Near alerted, so only its flag dropped to 0, and Far stays armed.
		assertEquals("0", Host.column(near, "selected"));
		assertEquals("1", Host.column(far, "selected"));

		// 30 s later the far row is checked again and left alone
		Host.idle(30);
		Host.fix();
		// Still one alarm: Far is still out of range, and Near, now 0, does not alert again.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("1", Host.column(far, "selected"));
	}

	@Test
	public void eachKindAlertsOnlyWithinItsRange() throws Exception {
		MapsWebServer maps = new MapsWebServer(0);
		// The property sends GsonParser's directions requests for the type 3 cases to this local
		// server.
		System.setProperty(GsonParser.MAPS_URL_PROPERTY, maps.baseUrl());
		// type, km away, alerts (limits: 2 km, 2 miles = 3.2 km, 5 mins = 3.3 km at the stand-in's speed)
		double[][] cases = { { 1, 1.8, 1 }, { 1, 2.3, 0 }, { 2, 3.0, 1 }, { 2, 3.5, 0 }, { 3, 2.5, 1 }, { 3, 4.5, 0 } };
		for (double[] c : cases) {
			long id = Host.insert("Place", c[1], (int) c[0], 1);
			int before = alarms().getScheduledAlarms().size();
			CommonUtils.getInstance().checkForDB(Host.location(0), Host.app());
			boolean inside = c[2] == 1;
			// Each case adds exactly one alarm or none. For example, type 1 at 2.3 km is past the
			// 2 km limit, so the count stays the same and selected remains 1.
			assertEquals("type " + c[0] + " at " + c[1] + " km", inside ? before + 1 : before,
					alarms().getScheduledAlarms().size());
			assertEquals(inside ? "0" : "1", Host.column(id, "selected"));
			HeadsUpTableHandler handler = new HeadsUpTableHandler(Host.app()).open();
			// Deleting the row means each pass sees only the current case's row.
			handler.delete(id);
			handler.close();
		}
		maps.stop();
	}

	@Test
	public void aRowThatFailsLeavesTheOthersChecked() throws Exception {
		MapsWebServer maps = new MapsWebServer(0);
		System.setProperty(GsonParser.MAPS_URL_PROPERTY, maps.baseUrl());
		// Stopped before use, so the directions request for the type 3 row fails.
		maps.stop();
		long slow = Host.insert("Slow", 1, 3, 1);
		long near = Host.insert("Near", 1, 1, 1);
		CommonUtils.getInstance().checkForDB(Host.location(0), Host.app());
		// The failing row stays armed, and the check still reaches the type 1 row, which alerts.
		assertEquals("1", Host.column(slow, "selected"));
		assertEquals("0", Host.column(near, "selected"));
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void onePassAlertsOneRow() {
		long first = Host.insert("First", 0.5, 1, 1);
		long second = Host.insert("Second", 0.5, 2, 1);
		CommonUtils.getInstance().checkForDB(Host.location(0), Host.app());
		// Both rows are in range, yet one pass schedules only one alarm. The first row is taken,
		// and the second waits for the next pass.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("0", Host.column(first, "selected"));
		assertEquals("1", Host.column(second, "selected"));
		CommonUtils.getInstance().checkForDB(Host.location(0), Host.app());
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals("0", Host.column(second, "selected"));
	}
}
