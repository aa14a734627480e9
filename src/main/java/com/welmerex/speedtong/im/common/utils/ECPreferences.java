/*
 * Reads and writes the IM plug-in's private SharedPreferences file, named by CCPAppManager and
 * keyed by ECPreferenceSettings ids.
 */
package com.welmerex.speedtong.im.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.InvalidClassException;

/** The IM plug-in's shared preferences. */
public class ECPreferences {

	public static SharedPreferences getSharedPreferences() {
		// Needs CCPAppManager's context to be set; the file is looked up by name on every call.
		return CCPAppManager.getContext().getSharedPreferences(CCPAppManager.getSharePreferenceName(), Context.MODE_PRIVATE);
	}

	/** Saves a String, Boolean, Integer or Long value; other types are refused. */
	public static void savePreference(ECPreferenceSettings key, Object value, boolean commit) throws InvalidClassException {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (value instanceof String) {
			editor.putString(key.getId(), (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key.getId(), (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key.getId(), (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key.getId(), (Long) value);
		} else {
			// Thrown before anything is put, so an unsupported value writes nothing.
			throw new InvalidClassException("unsupported preference type for " + key.getId());
		}
		// commit writes to disk on the calling thread; apply updates memory at once and writes in
		// the background.
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
