package com.welmerex.exmobi.mcm;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.text.DecimalFormat;

/**
 * File size text and file icons for the local pickers.
 */
public class FileHelper {

	/**
	 * For example 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/**
	 * The icon of a file by its extension: pictures get the picture icon, other files the file
	 * icon.
	 */
	public static int getImageBySuffix(String suffix) {
		String s = suffix == null ? "" : suffix.toLowerCase();
		if (s.equals("jpg") || s.equals("jpeg") || s.equals("png") || s.equals("gif") || s.equals("bmp")) {
			return ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_small_default");
		}
		return ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_icon_default");
	}
}
