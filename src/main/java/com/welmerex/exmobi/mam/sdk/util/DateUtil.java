/*
 * Parses and formats date strings with a fresh SimpleDateFormat on each call, so no formatter is
 * shared between threads. parse, used by both string helpers, accepts epoch milliseconds or three
 * date patterns. generateTimeDescription turns the parsed time into a relative label against the
 * current clock and calendar.
 */
package com.welmerex.exmobi.mam.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化与“刚刚/几分钟前”式的时间描述
 */
public class DateUtil {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 把毫秒数或 yyyy-MM-dd[ HH:mm:ss] 形式的时间按 pattern 输出；无法解析时原样返回 */
	public static String formatTime2(String time, String pattern) {
		Date date = parse(time);
		return date == null ? time : formatDate(date, pattern);
	}

	private static Date parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		time = time.trim();
		// Eleven or more digits are read as epoch milliseconds; a shorter number falls through to
		// the patterns and fails them.
		if (time.matches("\\d{11,}")) {
			return new Date(Long.parseLong(time));
		}
		// Longest pattern first: SimpleDateFormat.parse accepts trailing text, so trying
		// "yyyy-MM-dd" first would silently drop the time of day.
		for (String p : new String[] { FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(p).parse(time);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	/**
	 * 一分钟内为“刚刚”，一小时内“N分钟前”，当天“HH:mm”，昨天“昨天 HH:mm”，今年内“MM-dd”，
	 * 更早为“yyyy-MM-dd”；无法解析时原样返回。
	 */
	public static String generateTimeDescription(String timestamp) {
		Date date = parse(timestamp);
		if (date == null) {
			return timestamp;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// Future times (negative diff) skip both relative labels and fall through to the calendar
		// checks below.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Integer division floors: a diff of 150000 ms gives 2, so "2分钟前".
			return diff / 60000 + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Days are compared only within one year, so a time late in the previous year never
			// reads as "昨天" and shows as yyyy-MM-dd. A future day this year gives a negative count
			// and shows as MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return formatDate(date, "HH:mm");
			} else if (days == 1) {
				return "昨天 " + formatDate(date, "HH:mm");
			}
			return formatDate(date, "MM-dd");
		}
		return formatDate(date, "yyyy-MM-dd");
	}

	/** 按 pattern 解析，失败为 null */
	public static Date parseDate2(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 今天 0 点的毫秒数 */
	public static long getTodayTimeLongVal() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 一年后此刻的毫秒数 */
	public static long getOneYearTimeLongVal() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		return c.getTimeInMillis();
	}

	/** 一周后的日期，按 pattern 输出 */
	public static String getOneWeekTimeStrVal(String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 7);
		return formatDate(c.getTime(), pattern);
	}
}
