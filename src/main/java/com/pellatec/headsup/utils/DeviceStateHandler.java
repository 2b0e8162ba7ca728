/*
 * Two static helpers with no shared state. Each needs a Context from the caller.
 */
package com.pellatec.headsup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the device's network state and shows plain alerts.
 */
public class DeviceStateHandler {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void showAlert(String message, Context context) {
		// With a null listener the OK button only closes the dialog. The context must be able to
		// show a window, as an Activity can.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
