/*
 * Each call resolves the root again from the IM service's context and the project name before
 * appending the folder name. The app's internal files folder stands in when external storage gives
 * none.
 */
package com.welmerex.rtc.utils;

import android.content.Context;

import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.store.IMStoreService;

import java.io.File;

/**
 * Folders of the IM files, under the app's external files folder of the project:
 * <project>/fhim/{voice,location,file,video,tmp,image}. Each getter creates its folder.
 */
public class FileAccessor {

	private static File dir(String name) {
		Context context = IMCommService.instance.getContext();
		// getExternalFilesDir returns null when shared storage is not available, hence the
		// internal fallback under the same relative path.
		File root = context.getExternalFilesDir(IMStoreService.getProjectName() + "/fhim");
		if (root == null) {
			root = new File(context.getFilesDir(), IMStoreService.getProjectName() + "/fhim");
		}
		File dir = new File(root, name);
		// The mkdirs result is ignored: an existing folder returns false here, and a failed
		// creation still hands back the File.
		dir.mkdirs();
		return dir;
	}

	public static File getVoicePathName() {
		return dir("voice");
	}

	public static File getLocationPathName() {
		return dir("location");
	}

	public static File getFilePathName() {
		return dir("file");
	}

	public static File getVideoPathName() {
		return dir("video");
	}

	public static File getTmpPathName() {
		return dir("tmp");
	}

	public static File getImagePathName() {
		return dir("image");
	}
}
