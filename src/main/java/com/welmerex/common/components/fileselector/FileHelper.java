package com.welmerex.common.components.fileselector;

import android.content.Context;

import java.util.Locale;

/**
 * File names and sizes as the file rows show them.
 */
public class FileHelper {

	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024.0);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}

	/** The extension without the dot, lower case, or "" when there is none. */
	public static String getFileExtName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		return dot < 0 || dot == filename.length() - 1 ? "" : filename.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** The icon of a file type: image, document, archive or other. */
	public static int getImageBySuffix(Context context, String ext) {
		String name;
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			name = "fhimplugin_file_image";
		} else if (ext.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt")) {
			name = "fhimplugin_file_doc";
		} else if (ext.matches("zip|rar|7z|gz|tar")) {
			name = "fhimplugin_file_zip";
		} else {
			name = "fhimplugin_file_other";
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
