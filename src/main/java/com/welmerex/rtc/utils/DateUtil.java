package com.welmerex.rtc.utils;

/**
 * Time bars of the chat list.
 */
public class DateUtil {
	/** Seconds between two messages past which a time bar is shown. */
	private static final int TIME_BAR_GAP_SECONDS = 5 * 60;

	public static boolean needDisplayTime(int prevSeconds, int nextSeconds) {
		return nextSeconds - prevSeconds > TIME_BAR_GAP_SECONDS;
	}
}
