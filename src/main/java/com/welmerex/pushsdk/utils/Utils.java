package com.welmerex.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class Utils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static Object getPreference(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/**
	 * The kind of a pushed message, from its JSON content: "appinstall" when it names an app id to
	 * install, "App" when it names an app's page to open, otherwise (or when it is not JSON)
	 * "Notify".
	 */
	public static String pasermessagetype(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.optString("appid").length() > 0 && json.optString("appversion").length() > 0) {
				return "appinstall";
			}
			if (json.optString("app").length() > 0 && json.optString("page").length() > 0) {
				return "App";
			}
		} catch (Exception e) {
			Log.d("not a JSON push: " + e.getMessage());
		}
		return "Notify";
	}
}
