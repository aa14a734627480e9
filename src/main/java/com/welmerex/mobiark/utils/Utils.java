package com.welmerex.mobiark.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class Utils {

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		return DigestUtils.md5Hex(text == null ? "" : text);
	}
}
