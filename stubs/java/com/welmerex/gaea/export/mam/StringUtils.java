package com.welmerex.gaea.export.mam;

/** Stand-in for the host's string helper. */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
