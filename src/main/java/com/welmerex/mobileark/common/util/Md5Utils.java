package com.welmerex.mobileark.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/** Lower-case hex MD5 of a text followed by its salt (UTF-8). */
public class Md5Utils {

	public String toMd5(String text, String salt) {
		return DigestUtils.md5Hex((text == null ? "" : text) + (salt == null ? "" : salt));
	}
}
