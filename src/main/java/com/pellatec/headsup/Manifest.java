/*
 * Holds the map-receive permission name as a string constant.
 */
package com.pellatec.headsup;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.pellatec.headsup.permission.MAPS_RECEIVE";
	}
}
