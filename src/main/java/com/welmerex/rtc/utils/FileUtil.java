/*
 * Checks whether external storage is mounted and whether it has more than a given number of bytes
 * free.
 */
package com.welmerex.rtc.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage checks.
 */
public class FileUtil {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardSpaceEnough(long bytes) {
		if (!isSdCardAvailable()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The test is strictly greater, so exactly the requested size free counts as not enough.
		// Unmounted storage also gives false.
		return stat.getAvailableBytes() > bytes;
	}
}
