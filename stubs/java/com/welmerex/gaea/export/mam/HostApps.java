package com.welmerex.gaea.export.mam;

import java.io.File;
import java.util.HashMap;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.HostLog;

/**
 * Part of the host stand-in: the host's registry of installed e-apps that both ExmobiUtil
 * exports answer from. An app is installed from its package file into files/apps/{appId}/,
 * and recorded in the preferences "gaea_apps" with its version.
 */
public class HostApps {

	private static boolean inited;
	private static HashMap<String, String> params = new HashMap<String, String>();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gaea_apps", Context.MODE_PRIVATE);
	}

	public static void init(Context context, String normalUrl, String sslUrl) {
		inited = true;
		HostLog.add("ExmobiUtil", "init " + normalUrl + " " + sslUrl);
	}

	public static boolean isInit() {
		return inited;
	}

	public static File appDir(Context context, String appId) {
		return new File(context.getFilesDir(), "apps/" + appId);
	}

	public static boolean isAppExist(Context context, String appId) {
		return prefs(context).contains(appId);
	}

	public static HashMap<String, String> getAppInfo(Context context, String appId) {
		HashMap<String, String> map = new HashMap<String, String>();
		String version = prefs(context).getString(appId, null);
		if (version != null) {
			map.put("appId", appId);
			map.put("appName", appId);
			map.put("version", version);
			map.put("homePageSrc", new File(appDir(context, appId), "index.xhtml").getAbsolutePath());
		}
		return map;
	}

	/** Installs the package file: copies it into the app's folder and records it. */
	public static void setupApp(Context context, String appId, String packagePath, String version) {
		File dir = appDir(context, appId);
		dir.mkdirs();
		File src = new File(packagePath);
		if (src.isFile()) {
			src.renameTo(new File(dir, src.getName()));
		}
		prefs(context).edit().putString(appId, version == null ? "" : version).commit();
		HostLog.add("ExmobiUtil", "setupApp " + appId);
	}

	public static void removeApp(Context context, String appId) {
		prefs(context).edit().remove(appId).commit();
		HostLog.add("ExmobiUtil", "removeApp " + appId);
	}

	public static void openApp(Context context, String appId, String params) {
		HostApps.params.put("appId", appId);
		HostApps.params.put("params", params);
		HostLog.add("ExmobiUtil", "openApp " + appId + " " + params);
	}

	public static HashMap<String, String> getActivityAppParams() {
		return params;
	}
}
