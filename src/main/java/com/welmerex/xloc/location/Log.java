/*
 * Writes an error line to the Android log under the tag "xloc".
 */
package com.welmerex.xloc.location;

public class Log {
	public static void e(String msg) {
		android.util.Log.e("xloc", msg);
	}
}
