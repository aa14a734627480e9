package com.welmerex.speedtong.im.common.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

/** The MIME type of a file by its extension, any type when unknown. */
public class MimeTypesTools {
	public static String getMimeType(Context context, String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(DemoUtils.getExtensionName(path).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
