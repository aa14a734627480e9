package com.welmerex.gaea.client.util;

import java.io.File;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.gaea.client.core.event.OpenPageEvent;

/** Stand-in for the host's utilities that the modules call. */
public class Utils {

	/** "R.type.name" to the resource id in the app's package, 0 when there is none. */
	public static int getResourcesIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static boolean isAppTop(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return GaeaMain.getTopActivity() != null;
		}
		return pkg.equals(tasks.get(0).topActivity.getPackageName());
	}

	/** Whether the activity is the host's own page activity. */
	public static boolean isGaeaProcessorActivity(Activity activity) {
		return activity instanceof GaeaMain;
	}

	public static int parseToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Where the host keeps an app's page: files/apps/{appid}/{page}. */
	public static String getAppIdFilePath(String appid, String page, Context context) {
		return new File(context.getFilesDir(), "apps/" + appid + "/" + page).getAbsolutePath();
	}

	/** The host opens the app's page; here it is recorded for the launcher. */
	public static void enterApp(OpenPageEvent event, Activity activity) {
		HostLog.add("enterApp", event.appId_ + " " + event.pageParameters_);
	}
}
