/*
 * Stateless helpers for the IM screens: text and file name parsing, hashing, voice length, copying
 * a picked picture, and comparing a version with the app's own from CCPAppManager. Most failures
 * come back as a fallback value rather than an exception.
 */
package com.welmerex.speedtong.im.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Small helpers of the IM plug-in. */
public class DemoUtils {

	/** Keeps only the digits. */
	public static String filterUnNumber(String str) {
		return str == null ? null : str.replaceAll("[^0-9]", "");
	}

	public static String md5(String s) {
		try {
			// Each digest byte becomes two lowercase hex digits, so the result is 32 characters;
			// if the digest or UTF-8 encoding fails, the decimal hashCode of the text is returned
			// instead.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}

	/** "a/b.JPG" gives "JPG"; "" when there is no dot. */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		// The dot must not be the last character, so "a." gives "" and ".bashrc" gives "bashrc".
		return dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
	}

	public static String getFilename(String path) {
		return path == null ? null : new File(path).getName();
	}

	/** Seconds of an AMR-NB file (1600 bytes a second after the 6-byte header), at least 1. */
	public static int calculateVoiceTime(String path) {
		long len = new File(path).length();
		// Example: 17606 bytes gives (17606 - 6) / 1600 = 11 seconds; a missing or empty file has
		// length 0, rounds to 0 and is raised to 1.
		return (int) Math.max(1, Math.round((len - 6) / 1600.0));
	}

	/** Copies the picked picture into dir and returns the copy's path, or null. */
	public static String resolvePhotoFromIntent(Context ctx, Intent data, String dir) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file URI already names a readable path, so it is returned as is with no copy; other
		// URIs are read through the content resolver into a new time-stamped file in dir.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File out = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = ctx.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e("DemoUtils", "resolvePhotoFromIntent " + e);
			return null;
		} finally {
			// These run on every path: after a successful copy the streams are already closed, and
			// after a failure midway they release whatever was opened.
			closeQuietly(os);
			closeQuietly(in);
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

	/** True when the given version is newer than this app's. */
	public static boolean checkUpdater(String version) {
		if (TextUtils.isEmpty(version)) {
			return false;
		}
		String[] a = version.split("\\.");
		String[] b = CCPAppManager.getVersion().split("\\.");
		// Missing parts count as 0 and non-numeric parts parse as 0, so "1.2" equals "1.2.0", and
		// "2.10" beats the app's "2.9" because 10 > 9.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
