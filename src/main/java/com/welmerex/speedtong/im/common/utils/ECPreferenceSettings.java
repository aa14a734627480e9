/*
 * Each constant pairs a preference key with the default to use when the key is unset;
 * ECPreferences stores values under the key from getId.
 */
package com.welmerex.speedtong.im.common.utils;

/** The IM settings kept in shared preferences: key and default value. */
public enum ECPreferenceSettings {
	/** The logged-in account: subAccount,subToken,contactId,token,nickname. */
	SETTINGS_REGIST_AUTO("com.welmerex.im_regist_auto", ""),
	/**
	 * The defaults are String or Boolean, both types that savePreference accepts.
	 */
	SETTINGS_PREVIEW_SELECTED("com.welmerex.im_preview_selected", Boolean.FALSE),
	SETTINGS_FIRST_USE("com.welmerex.im_first_use", Boolean.TRUE),
	SETTING_CHATTING_CONTACTID("com.welmerex.im_chatting_contactid", ""),
	SETTINGS_CROPIMAGE_OUTPUTPATH("com.welmerex.im_crop_output_path", "");

	private final String id;
	private final Object defaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		this.id = id;
		this.defaultValue = defaultValue;
	}

	public String getId() { return id; }

	public Object getDefaultValue() { return defaultValue; }
}
