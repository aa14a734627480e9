/*
 * Thin wrappers over android.util.Log: the one-argument d uses the fixed tag, and the other
 * methods take the caller's tag.
 */
package com.welmerex.speedtong.im.common.utils;

import android.util.Log;

/** Logging of the IM plug-in under one tag prefix. */
public class LogUtil {
	private static final String TAG = "ECSDK_Demo";

	public static String getLogUtilsTag(Class<?> clazz) {
		// Example: DemoUtils.class gives "ECSDK_Demo.DemoUtils".
		return TAG + "." + clazz.getSimpleName();
	}

	public static void d(String msg) { Log.d(TAG, msg); }
	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void v(String tag, String msg) { Log.v(tag, msg); }
}
