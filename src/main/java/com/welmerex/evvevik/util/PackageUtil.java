package com.welmerex.evvevik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welmerex.evvevik.main.Current;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageUtil {

	/**
	 * Filter values are distinct bits (1 and 2), but each method compares for equality, so
	 * combining them selects no filter.
	 */
	public static final int FILTER_APPS_THIRD_PARTY = 1;
	public static final int FILTER_APPS_RUNNING = 1<<1;

	/**
	 * Get a list of ApplicationInfo objects for all apps installed on the
	 * system.
	 *
	 * @param filterOption
	 *            (1 --> Only return third party apps, 2 --> Only running apps, anything else --> No filter.)
	 * @return List of apps matching the filter
	 */
	public static List<ApplicationInfo> getInstalledApps(int filterOption, PackageManager mPm) {
		// GET_UNINSTALLED_PACKAGES also lists apps that are disabled or were removed with their
		// data kept.
		List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES); // Get all applications even if not enabled.
		if (installedAppList == null) {
			return new ArrayList<ApplicationInfo>();
		}
		if (filterOption == FILTER_APPS_THIRD_PARTY) {
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>(); // Will hold all apps that remain after filtering
			boolean isThirdParty;
			for (ApplicationInfo appInfo : installedAppList) {
				isThirdParty = false;
				// A system app updated by the user counts as third party. So does any app without
				// FLAG_SYSTEM.
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { // An upgraded system app --> consider third party
					isThirdParty = true;
				} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // New app
					isThirdParty = true;
				}
				if (isThirdParty) {
					filteredList.add(appInfo);
				}
			}
			return filteredList;
		} else if (filterOption == FILTER_APPS_RUNNING) {
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>(); // Will hold all apps that remain after filtering
			List<ActivityManager.RunningAppProcessInfo> procList = getRunningAppProcessesList(Current.getInstance().getApplicationContext());
			if (procList == null || procList.size() == 0) {
				return new ArrayList<ApplicationInfo>();
			}
			ApplicationInfo appInfo;
			for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
				if (appProcInfo == null || appProcInfo.pkgList == null) {
					continue;
				}
				int size = appProcInfo.pkgList.length;
				// A package listed by several processes is added once per listing, so the result
				// can hold duplicates.
				for (int i = 0; i < size; i++) {
					// Package info now has array of processes...
					try {
						appInfo = mPm.getApplicationInfo(appProcInfo.pkgList[i], PackageManager.GET_UNINSTALLED_PACKAGES);
						if (appInfo != null) {
							filteredList.add(appInfo);
						}
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
				}
			}
			return filteredList;
		} else {
			// Any option other than the two filters returns the manager's own list unchanged.
			return installedAppList;
		}
	}

	/**
	 * Filter the input app list with the supplied filter option.
	 *
	 * @param pAppList
	 *            - List of app infos to filter
	 * @param filterOption
	 *            (1 --> Only return third party apps, 2 --> Only running apps,
	 *            anything else --> No filter.)
	 * @return List of apps matching the filter
	 */
	public static List<ApplicationInfo> getFilteredApps(final List<ApplicationInfo> pAppList, int filterOption) {
		if (pAppList == null) {
			return new ArrayList<ApplicationInfo>();
		}
		if (filterOption == FILTER_APPS_THIRD_PARTY) {
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>(); // Will hold all apps that remain after filtering
			boolean isThirdParty;
			for (ApplicationInfo appInfo : pAppList) {
				isThirdParty = false;
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { // An upgraded system app --> consider third party
					isThirdParty = true;
				} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // New app
					isThirdParty = true;
				}
				if (isThirdParty) {
					filteredList.add(appInfo);
				}
			}
			return filteredList;
		} else if (filterOption == FILTER_APPS_RUNNING) {
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>(); // Will hold all apps that remain after filtering
			List<ActivityManager.RunningAppProcessInfo> procList = getRunningAppProcessesList(Current.getInstance().getApplicationContext());
			if (procList == null || procList.size() == 0) {
				return new ArrayList<ApplicationInfo>();
			}
			// Keyed by package name, so a package shared by several processes maps to the last
			// process seen. Each input app is kept at most once per occurrence in pAppList.
			HashMap<String, ActivityManager.RunningAppProcessInfo> runningMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();

			for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
				if (appProcInfo == null || appProcInfo.pkgList == null) {
					continue;
				}
				int size = appProcInfo.pkgList.length;
				for (int i = 0; i < size; i++) {
					// Package info now has array of processes...
					runningMap.put(appProcInfo.pkgList[i], appProcInfo);
				}
			}
			for (ApplicationInfo appInfo : pAppList) {
				if (runningMap.get(appInfo.packageName) != null) {
					filteredList.add(appInfo);
				}
			}
			return filteredList;
		} else {
			return pAppList;
		}
	}

	/**
	 * Returns a list of ActivityManager.RunningAppProcessInfo records, or null
	 * if none are running.
	 *
	 * @param context
	 *            - Application context
	 * @return List of running processes
	 */
	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesList(Context context) {

		// This list contains a list of records representing running processes in
		// the system.
		// Each record roughly corresponds to a UNIX dex process; however, any
		// number of Packages/Applications can run as a single dex process.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

		return procList;
	}
	
	public static String getPackageName(Context context,String apkpath){
		String pName="";
		// Returns "" when the archive cannot be parsed or does not exist.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
		if(info!=null){
			pName = info.packageName;
		}
	    return pName;
	}
	
	/**
	 * Does nothing if the file is missing. A failed chmod is only printed, and the installer is
	 * still launched.
	 */
	public static void installPackage(Context context,String path) {
		File sourceFile = new File(path);
		if (sourceFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets this start from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// make the package file readable for all users
				Runtime.getRuntime().exec(new String[] { "chmod", "644", sourceFile.getAbsolutePath() }).waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setDataAndType(Uri.fromFile(sourceFile), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	public static void uninstallPackage(Context context,String packageName) {
		// packageName must be non-null. Surrounding whitespace is trimmed before it goes into the
		// package: URI.
		Uri packageURI = Uri.parse("package:" + packageName.trim());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
	
}
