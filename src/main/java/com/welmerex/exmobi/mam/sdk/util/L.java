/*
 * Wrappers over android.util.Log: d logs only while the public DEBUG flag is true, and e always
 * logs.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时不输出调试日志
 */
public class L {

	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d("mam", msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
