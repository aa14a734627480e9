package com.welmerex.gaea.export.mam;

import java.util.HashMap;

import android.content.Context;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's e-app runtime export that app management calls by reflection. */
public class ExmobiUtil {

	public static String getDifferencePath(Context context, String appId) {
		return HostApps.appDir(context, appId).getAbsolutePath() + "/";
	}

	public static void openApp(Context context, String appId, String params) {
		HostApps.openApp(context, appId, params);
	}

	public static HashMap<String, String> getActivityAppParams() {
		return HostApps.getActivityAppParams();
	}

	public static void openHtml5App(Context context, String appId, String url, Integer hiddenBackButton,
			Integer hiddenMenuButton, Integer hiddenCloseButton, Integer homeTypeButton, Integer isBridge, Boolean isPostMamParams) {
		HostLog.add("ExmobiUtil", "openHtml5App " + appId + " " + url);
	}

	public static Boolean isInit() {
		return HostApps.isInit();
	}

	public static Boolean isAppExist(Context context, String appId) {
		return HostApps.isAppExist(context, appId);
	}

	public static HashMap<String, String> getAppInfo(Context context, String appId) {
		return HostApps.getAppInfo(context, appId);
	}

	public static void init(Context context, String normalUrl, String sslUrl, Boolean isPad, String ecid, String account) {
		HostApps.init(context, normalUrl, sslUrl);
	}

	public static void removeApp(Context context, String appId) {
		HostApps.removeApp(context, appId);
	}

	public static void setupApp(Context context, String appId, String path) {
		HostApps.setupApp(context, appId, path, null);
	}

	public static void upadateApp(Context context, String appId, Integer updateState, String path) {
		HostApps.setupApp(context, appId, path, String.valueOf(updateState));
	}
}
