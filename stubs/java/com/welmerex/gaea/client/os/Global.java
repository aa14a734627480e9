package com.welmerex.gaea.client.os;

import android.content.Context;

/**
 * Stand-in for the host engine's global state (the host is not here): its settings (OaSetInfo)
 * read from the host's preferences, and the app it is running now.
 */
public class Global {

	private static Global global;
	private static OaSetInfo oaSetInfo;

	/** The app id the host was started for, "" when none. */
	public String specifiedAppid_ = "";
	/** The app the host shows now, "" when none. */
	public String currentApp_ = "";

	public static Global getGlobal() {
		if (global == null) {
			global = new Global();
		}
		return global;
	}

	public static OaSetInfo getOaSetInfo() {
		return oaSetInfo;
	}

	public void init(Context context, int mode, boolean reload) {
		if (oaSetInfo == null || reload) {
			oaSetInfo = OaSetInfo.read(context);
		}
	}
}
