/*
 * Null-or-empty checks for one string or for several at once.
 */
package com.welmerex.rtc.ui.widget.msg;

/**
 * Empty-text checks.
 */
public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * A null array, or any null or empty element, gives false; an empty argument list gives true.
	 */
	public static boolean areNotEmpty(String... texts) {
		if (texts == null) {
			return false;
		}
		for (String text : texts) {
			if (isEmpty(text)) {
				return false;
			}
		}
		return true;
	}
}
