/*
 * Saves the session id as a preference through ActivityUtil under a fixed key and reads it back,
 * passing an empty string as the default.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;

public class LoginCacheUtil {
	private static String SESSIONID_KEY = "SESSIONID_KEY";
	private static String PNS_URL_KEY = "PNS_URL_KEY";
	public static void saveSessionId(Context context, String sessionId){
		ActivityUtil.savePreference(context, SESSIONID_KEY, sessionId);
	}
	
	public static String getSessionId(Context context){
		return ActivityUtil.getPreference(context, SESSIONID_KEY,"");
	}
}
