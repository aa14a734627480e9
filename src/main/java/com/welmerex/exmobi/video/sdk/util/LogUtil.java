package com.welmerex.exmobi.video.sdk.util;

import android.util.Log;

/** Logging of the call screens. */
public class LogUtil {
	public static void d(String tag, String msg) { Log.d(tag, msg); }

	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
