package com.welmerex.mobiark.mdm.util;

import android.content.Context;
import android.preference.PreferenceManager;

import org.apache.commons.codec.digest.DigestUtils;

public class Utils {

	/** A setting of the device-management SDK (the app's default preferences). */
	public static String getPreference(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void savePreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		return DigestUtils.md5Hex(text == null ? "" : text);
	}
}
