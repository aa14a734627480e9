package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the host's preference helper. */
public class ActivityUtil {

	public static Object getPreference(Context context, String key, Object def) {
		SharedPreferences sp = context.getSharedPreferences("gaea_settings", Context.MODE_PRIVATE);
		Object v = sp.getAll().get(key);
		return v == null ? def : v;
	}
}
