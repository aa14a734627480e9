package com.welmerex.mobileark.common.util;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Helpers shared by the ark agents: the Base64 (UTF-8) form of every extra exchanged with the ark
 * app, and run-time resource lookup by "R.type.name".
 */
public class Utils {

	/** Base64 of the UTF-8 bytes on one line; null stays null. */
	public static String base64Encode(String data) {
		if (data == null) {
			return null;
		}
		try {
			return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
		}
	}

	/** UTF-8 text of a Base64 string; null stays null, text that is not Base64 gives null. */
	public static String base64Decode(String data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** "R.string.name" to its id in the application's package, 0 when not found. */
	public static int getResourcesIdentifier(Context context, String resId) {
		int result = 0;
		if (resId != null && resId.trim().length() > 0) {
			String[] sp = resId.split("\\.");
			if (sp.length == 3) {
				result = context.getResources().getIdentifier(sp[2], sp[1],
						context.getApplicationInfo().packageName);
			}
		}
		return result;
	}
}
