/*
 * Writes debug lines under the tag "MDM", and only while Global.printLog is set.
 */
package com.welmerex.mobiark.mdm.util;

import android.util.Log;

import com.welmerex.mobiark.mdm.os.Global;

public class LogMDM {

	public static void debugMessage(String message) {
		if (Global.printLog) {
			Log.d("MDM", message);
		}
	}
}
