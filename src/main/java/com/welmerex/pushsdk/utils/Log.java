/*
 * Sends debug, error and info lines to the Android log, all under the one tag pushsdk.
 */
package com.welmerex.pushsdk.utils;

public class Log {
	private static final String TAG = "pushsdk";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
