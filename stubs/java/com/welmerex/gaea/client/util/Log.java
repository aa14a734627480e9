package com.welmerex.gaea.client.util;

/** Stand-in for the host's log. */
public class Log {

	public static void e(String msg) {
		android.util.Log.e("gaea", String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
