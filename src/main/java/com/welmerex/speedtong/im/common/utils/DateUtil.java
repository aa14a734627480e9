package com.welmerex.speedtong.im.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times shown in the IM lists. */
public class DateUtil {
	/** Style 1: time of day; 2: month, day and time; 3 (and others): full date and time. */
	public static String getDateString(long time, int style) {
		String pattern = style == 1 ? "HH:mm" : style == 2 ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
