package com.welmerex.speedtong.im.ui.plugin;

import java.util.Locale;

/** File sizes as shown to the user. */
public class FileUtils {
	/** 512 gives "512B", 2048 "2.0KB", 3145728 "3.0MB". */
	public static String formatFileLength(long length) {
		if (length < 1024) {
			return length + "B";
		}
		if (length < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", length / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", length / (1024.0 * 1024));
	}
}
