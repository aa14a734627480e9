/*
 * Static checks in which null and the zero-length string both count as empty; a string of spaces
 * is not empty.
 */
package com.welmerex.exmobi.mam.sdk.connect.util;

/**
 * 字符串判空工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True when every given string is non-empty. */
	public static boolean areNotEmpty(String... strs) {
		// A null array gives false, but an empty array gives true since none of its elements is
		// empty.
		if (strs == null) {
			return false;
		}
		for (String s : strs) {
			if (isEmpty(s)) {
				return false;
			}
		}
		return true;
	}
}
