package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.pellatec.headsup.custom.MyLocation;
import com.pellatec.headsup.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void minutesAreReadOnlyFromMinuteDurations() {
		assertEquals(12, CommonUtils.getMins("12 mins"));
		assertEquals(-1, CommonUtils.getMins("1 hour 5 mins"));
		assertEquals(-1, CommonUtils.getMins("3 days"));
	}

	@Test
	public void addressTextSkipsARepeatedStreet() {
		Address address = Host.address("12", "Main St", 0);
		address.setCountryName("India");
		assertEquals("12, Main St, Bangalore, India", CommonUtils.convertListAddresstoString(Arrays.asList(address)));
		assertEquals("MG Road, Bangalore",
				CommonUtils.convertListAddresstoString(Arrays.asList(Host.address("MG Road", "MG Road", 0))));
		assertEquals("", CommonUtils.convertListAddresstoString(new ArrayList<Address>()));
	}

	private static class Fixes extends MyLocation.LocationResult {
		final List<Location> got = new ArrayList<Location>();

		public void gotLocation(Location location) {
			got.add(location);
		}
	}

	@Test
	public void myLocationGivesOneFixOrTheLastKnownOrNone() {
		LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		Fixes fixes = new Fixes();
		assertTrue(new MyLocation().getLocation(Host.app(), fixes));
		Host.fix();
		Host.fix();
		Host.idle(30);
		assertEquals(1, fixes.got.size());
		assertEquals(Host.LAT, fixes.got.get(0).getLatitude(), 1e-9);

		// No new fix within the time limit: the last known one, here none
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fixes = new Fixes();
		assertTrue(new MyLocation().getLocation(Host.app(), fixes));
		Host.idle(19);
		assertTrue(fixes.got.isEmpty());
		Host.idle(2);
		assertEquals(1, fixes.got.size());
		assertNull(fixes.got.get(0));

		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(new MyLocation().getLocation(Host.app(), new Fixes()));
	}
}
