/*
 * In release builds, debug and warning messages are dropped entirely, so nothing logged through
 * here shows there.
 */
package com.pellatec.headsup.log;

import com.pellatec.headsup.BuildConfig;

/**
 * Passes messages to android.util.Log only while BuildConfig.DEBUG is true.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.w(tag, msg);
		}
	}
}
