/*
 * Works out and creates the IM plug-in's image, voice, avatar and file folders under a per-project
 * root, keeping their absolute paths in static fields. The getters call ensure first, which builds
 * the paths on first use from CCPAppManager's context.
 */
package com.welmerex.speedtong.im.common.utils;

import android.content.Context;
import android.os.Environment;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.File;

/** The IM plug-in's folders, under the app's files folder of the current project. */
public class FileAccessor {

	public static String IMESSAGE_IMAGE = "";
	public static String IMESSAGE_VOICE = "";
	public static String IMESSAGE_AVATAR = "";
	public static String IMESSAGE_FILE = "";

	private static File root(Context context) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so internal app
		// storage is used instead.
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, CCPAppManager.getProjectName() + "/im");
	}

	public static void initFileAccess(Context context) {
		if (context == null) {
			return;
		}
		File r = root(context);
		IMESSAGE_IMAGE = mk(new File(r, "image"));
		IMESSAGE_VOICE = mk(new File(r, "voice"));
		IMESSAGE_AVATAR = mk(new File(r, "avatar"));
		IMESSAGE_FILE = mk(new File(r, "file"));
	}

	private static String mk(File dir) {
		// Existing folders are left as they are; the path is returned whether or not the folder
		// now exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private static void ensure() {
		// An empty image path means the folders are not set up yet; with no context,
		// initFileAccess returns early and the paths stay empty.
		if (IMESSAGE_IMAGE.length() == 0) {
			initFileAccess(CCPAppManager.getContext());
		}
	}

	public static String getVoicePathName() {
		ensure();
		// Voice maps an empty path to null, while the image and avatar getters return the empty
		// string.
		return IMESSAGE_VOICE.length() == 0 ? null : IMESSAGE_VOICE;
	}

	public static String getImagePathName() {
		ensure();
		return IMESSAGE_IMAGE;
	}

	public static String getAvatarPathName() {
		ensure();
		return IMESSAGE_AVATAR;
	}

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A new file for a camera shot. */
	public static File getTackPicFilePath() {
		ensure();
		return new File(IMESSAGE_IMAGE, "camera_" + System.currentTimeMillis() + ".jpg");
	}
}
