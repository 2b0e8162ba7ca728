/*
 * Builds a directions URL from two fixes and reads the whole reply into a string, leaving parsing
 * to the caller. The base URL is read on every call, so tests can point it at a local server by
 * setting the property first.
 */
package com.pellatec.headsup.gapi;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the maps web API's directions JSON. The base URL is the system property
 * "headsup.maps.url", by default the real host.
 */
public class GsonParser {

	public static final String MAPS_URL_PROPERTY = "headsup.maps.url";
	public static final String DEFAULT_MAPS_URL = "http://maps.googleapis.com";

	public static String getMapsUrl() {
		return System.getProperty(MAPS_URL_PROPERTY, DEFAULT_MAPS_URL);
	}

	/**
	 * The directions JSON for driving from one point to the other, as text.
	 */
	public static String getTime(Location from, Location to) throws IOException {
		// Coordinates go in as Java's default double text, for example origin=12.97,77.59.
		String url = getMapsUrl() + "/maps/api/directions/json?origin=" + from.getLatitude() + ","
				+ from.getLongitude() + "&destination=" + to.getLatitude() + "," + to.getLongitude()
				+ "&sensor=false";
		InputStream in = new URL(url).openConnection().getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until end of stream. The finally block closes the stream
			// even when a read throws.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
