/*
 * Thin wrappers over android.util.Log; the one-argument error form logs under the fixed tag "IM".
 */
package com.welmerex.rtc.ui.widget.msg;

import android.util.Log;

/**
 * Log lines of the chat widgets.
 */
public class LogUtil {
	private static final String TAG = "IM";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
