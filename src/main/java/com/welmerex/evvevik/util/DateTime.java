/*
 * Wraps a java.util.Calendar to hold one instant and expose its fields, its arithmetic,
 * comparisons and string forms. Every constructor except the copy constructor pins the calendar to
 * GMT+8:00, so getYear through getSecond report GMT+8 wall-clock fields unless the zone is
 * changed, as localTimeToGMTTime does on a copy. The add methods change this object in place by
 * shifting its epoch milliseconds. The static parse methods build new objects from the numbers
 * Utils.numericalScanf returns for a string. Months are 1-based in this API and converted to
 * Calendar's 0-based month inside it.
 */
package com.welmerex.evvevik.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/*********************************************************
 * 实现日期、时间相关处理 <li>实现日期时间存储，并提供相关操作<li>实现日期时间的计算以及比较等功能<li>实现日期时间传输中序列化字符串表示
 *
 *********************************************************/
public class DateTime {
	// private:存储类实现
	private Calendar calendar;

	/**
	 * 类DateTime构造函数 功能：构造一个默认时间
	 */
	public DateTime() {
		calendar = Calendar
				.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	}

	/**
	 * 类DateTime构造函数 功能：根据传入毫秒数创建一个对象
	 * 
	 * @param value
	 *            传入的毫秒数
	 */
	public DateTime(long value) {
		calendar = Calendar
				.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		java.util.Date date = new Date(value);
		calendar.setTime(date);
	}

	/**
	 * 类DateTime构造函数 功能：根据传入的Date对象创建一个对象
	 */
	public DateTime(Date date) {
		calendar = Calendar
				.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTime(date);
	}

	/**
	 * 类DateTime构造函数 功能：根据传入的年月日时分秒创建一个对象
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param day
	 *            日期
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @param second
	 *            秒钟
	 */
	public DateTime(int year, int month, int day, int hour, int minute,
			int second) {
		calendar = Calendar
				.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar.getInstance already holds the current instant, and these calls overwrite only
		// year through second. MILLISECOND keeps its value from construction, so two objects built
		// from the same arguments can differ by up to 999 ms. Calendar is lenient by default, so
		// out-of-range values roll over: month 13 of 2008 becomes January 2009.
		calendar.set(Calendar.YEAR, year);
		// Callers pass 1 to 12, but Calendar.MONTH counts January as 0, so 2 becomes 1 for
		// February; getMonth adds the 1 back.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}

	public DateTime(DateTime dt) {
		calendar = Calendar.getInstance();
		// Unlike the other constructors, this one takes the source's time zone, so a copy of a
		// result from localTimeToGMTTime stays in GMT.
		calendar.setTimeZone(dt.calendar.getTimeZone());
		calendar.setTime(dt.getDate());
	}

	/**
	 * 获取年份
	 * 
	 * @return 返回年份
	 */
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 获取日期
	 * 
	 * @return 返回日期
	 */
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取星期几
	 * 
	 * @return 返回数字
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 小时
	 * 
	 * @return 返回小时
	 */
	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 分钟
	 * 
	 * @return 返回分钟
	 */
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 获取月份
	 * 
	 * @return 返回月份
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取秒
	 * 
	 * @return 返回秒
	 */
	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * 获取毫秒
	 * 
	 * @return 返回毫秒
	 */
	public int getMilliSecond() {
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * 获取Date对象
	 * 
	 * @return 返回Date对象
	 */
	public java.util.Date getDate() {
		return calendar.getTime();
	}

	/**
	 * 获取毫秒数
	 * 
	 * @return 返回毫秒数
	 */
	public long getMilliSeconds() {
		return getDate().getTime();
	}

	public int getSeconds() {
		// Integer division drops the sub-second remainder before the cast to int.
		return (int) (getDate().getTime() / 1000);
	}

	/**
	 * 给指定的日期增加传入的秒钟数
	 * 
	 * @param value
	 *            秒钟数
	 * @return 返回加减后的DateTime对象
	 */
	public DateTime addSeconds(int value) {
		// getTime gives a Date snapshot, and writing the shifted value back moves the instant by
		// exactly the given number of seconds, whatever the field values are.
		java.util.Date date = calendar.getTime();
		// Multiplying by 1000L widens to long before the product is formed, so the millisecond
		// delta for any int count of seconds does not overflow; the method returns this, so calls
		// can be chained.
		long longValue = value * 1000L;
		long milliseconds = date.getTime();
		milliseconds += longValue;
		date.setTime(milliseconds);
		calendar.setTime(date);
		return this;
	}

	/**
	 * 给指定的日期增加传入的小时数
	 * 
	 * @param value
	 *            小时数
	 */
	public void addHours(int value) {
		addSeconds(value * 3600);
	}

	/**
	 * 给指定的日期增加传入的小时数
	 * 
	 * @param value
	 *            小时数
	 */
	public void addHours(float value) {
		// The float product is cast to int, which truncates toward zero: 1.5 h gives 5400 s, while
		// 0.0001 h gives 0.36 s and adds nothing.
		addSeconds((int) (value * 3600));
	}

	/**
	 * 给指定的日期增加传入的天数
	 * 
	 * @param value
	 *            天数
	 */
	public void addDays(int value) {
		addHours(value * 24);
	}

	public void addDays(float value) {
		// 24 * value stays a float and goes to addHours(float), so 0.5 day becomes 12.0 h and then
		// 43200 s.
		addHours(24 * value);
	}

	/**
	 * 给指定的日期增加传入的月数
	 * 
	 * @param value
	 *            月数
	 */
	public void addMonths(int value) {
		// A month is taken as exactly 30 days: addMonths(1) adds 2,592,000 s. Starting from
		// January 31 this lands on March 2, or on March 1 in a leap year, not at the end of
		// February.
		addSeconds(value * 30 * 24 * 3600);
	}

	/**
	 * 将传进来的DateTime与对象与自己进行比较
	 * 
	 * @param value
	 *            传进来的DateTime
	 * @return 偏差毫秒
	 */
	public long compareTo(DateTime value) {
		// Returns the gap in milliseconds rather than -1, 0 or 1, and a positive value means this
		// instant is later. A null argument is treated as the epoch, so the result is then this
		// object's own millisecond value.
		return (value == null) ? (getMilliSeconds())
				: (getMilliSeconds() - value.getMilliSeconds());
	}

	/**
	 * 获取时间信息
	 * 
	 * @return 返回时间格式的字符串
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Fields are appended without zero padding, e.g. "2008-2-2 9:5:3".
		StringBuffer sb = new StringBuffer(30);
		sb.append(getYear());
		sb.append('-');
		sb.append(getMonth());
		sb.append('-');
		sb.append(getDay());
		sb.append(" ");
		sb.append(getHour());
		sb.append(':');
		sb.append(getMinute());
		sb.append(':');
		sb.append(getSecond());
		return sb.toString();
	}

	/**
	 * 以指定的格式返回字符串
	 * 
	 * @param format
	 *            格式串，其中的%d依次替换为年、月、日、时、分、秒
	 * @return 格式化后的字符串
	 */
	public String toString(String format) {
		StringBuffer sb = new StringBuffer(20);

		// The %d markers take these values in order: year, month, day, hour, minute, second.
		int items[] = new int[6];
		int pos = -1;
		items[++pos] = getYear();
		items[++pos] = getMonth();
		items[++pos] = getDay();
		items[++pos] = getHour();
		items[++pos] = getMinute();
		items[++pos] = getSecond();
		int cur = -1;

		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%') {
				// A '%' as the last character is copied as it is and ends the scan.
				if (++i >= format.length()) {
					sb.append(format.charAt(i - 1));
					break;
				}
				c = format.charAt(i);
				// Only "%d" takes a value, so "%d/%d/%d" gives e.g. "2008/2/2", and a seventh %d
				// would index past items and throw ArrayIndexOutOfBoundsException. For any other
				// character, i steps back so the '%' itself is appended and the next character is
				// handled on the following pass: "%x" stays "%x".
				if (c == 'd')
					sb.append(items[++cur]);
				else
					sb.append(format.charAt(--i));
			} else
				sb.append(c);

		}

		return sb.toString();
	}

	/**
	 * 获取日期信息
	 * 
	 * @return 返回日期格式的字符串
	 */
	public String toDateString() {
		StringBuffer sb = new StringBuffer(30);
		sb.append(getYear());
		sb.append('-');
		sb.append(getMonth());
		sb.append('-');
		sb.append(getDay());
		return sb.toString();
	}

	/**
	 * 获取时间信息
	 * 
	 * @return 返回时间格式的字符串
	 */
	public String toTimeString() {
		StringBuffer sb = new StringBuffer(30);
		sb.append(getHour());
		sb.append(':');
		sb.append(getMinute());
		sb.append(':');
		sb.append(getSecond());
		return sb.toString();
	}

	/**
	 * 获取日期信息
	 * 
	 * @return 返回日期格式的字符串 2008-2-2
	 */
	public String getDateString() {
		// Gives the same text as toDateString.
		StringBuffer sb = new StringBuffer(15);
		sb.append(getYear());
		sb.append('-');
		sb.append(getMonth());
		sb.append('-');
		sb.append(getDay());
		return sb.toString();
	}

	/**
	 * 获取时间信息
	 * 
	 * @return 返回时间格式的字符 10:20:10
	 */
	public String getTimeString() {
		StringBuffer sb = new StringBuffer(15);
		sb.append(getHour());
		sb.append(':');
		sb.append(getMinute());
		sb.append(':');
		sb.append(getSecond());
		return sb.toString();
	}

	/**
	 * 获取当前时间的DateTime
	 * 
	 * @return 返回DateTime类型的时间信息
	 */
	public static DateTime getNow() {
		return new DateTime();
	}

	public static DateTime parseDateTime(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 6);

		// At least year, month and day are needed; with fewer numbers the result is null.
		if (v.size() < 3)
			return null;

		// Missing hour, minute or second are filled with 0, so "2008-2-2" gives 2008-2-2 0:0:0.
		for (int i = v.size(); i < 6; i++)
			v.addElement(new Integer(0));

		return new DateTime(v.elementAt(0).intValue(), v.elementAt(1)
				.intValue(), v.elementAt(2).intValue(), v.elementAt(3)
				.intValue(), v.elementAt(4).intValue(), v.elementAt(5)
				.intValue());

	}

	public static DateTime parseDate(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 3);
		return (v.size() < 3) ? (null) : (new DateTime(v.elementAt(0)
				.intValue(), v.elementAt(1).intValue(), v.elementAt(2)
				.intValue(), 0, 0, 0));
	}

	public static DateTime parseTime(String s) {
		Vector tem = Utils.numericalScanf(s, 3);

		// Hour, minute and second all have to be present.
		if ((tem == null) || (tem.size() < 3)) {
			return null;
		}

		// The date part is today's date in GMT+8, taken from a fresh DateTime; only the time of
		// day comes from the string.
		DateTime now = new DateTime();

		return new DateTime(now.getYear(), now.getMonth(), now.getDay(),
				((Integer) tem.elementAt(0)).intValue(),
				((Integer) tem.elementAt(1)).intValue(),
				((Integer) tem.elementAt(2)).intValue());
	}

	/**
	 * 获取当前时间的毫秒数
	 * 
	 * @return long 当前时间的毫秒数
	 */
	public static long getNowGMTTimeMilliSeconds() {
		Date d = new Date();
		return d.getTime();
	}

	/**
	 * 把本地时间转换为格林时间
	 * 
	 * @param dt
	 *            : 传入本地时间
	 * @return DateTime : 返回GMT DateTime
	 */
	public static DateTime localTimeToGMTTime(DateTime dt) {
		DateTime newDt = new DateTime(dt);
		// The instant stays the same and only the zone used to read fields changes, so 10:00 in
		// GMT+8 reads as getHour() == 2 on the result.
		newDt.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return newDt;
	}

	/**
	 * 获取当前毫秒数减去本地时区偏移后的值
	 * 
	 * @return long 减去本地时区偏移后的毫秒数
	 */
	public static long getCurrentTimeMillis() {
		// Subtracts the default zone's raw offset, which leaves out daylight saving; with a
		// default zone of GMT+8 that is 28,800,000 ms.
		return getNowGMTTimeMilliSeconds() - TimeZone.getDefault().getRawOffset();
	}

	/**
	 * 获取当前秒数减去本地时区偏移后的值
	 * 
	 * @return long 减去本地时区偏移后的秒数
	 */
	public static long getCurrentTimeSeconds() {
		return getCurrentTimeMillis() / 1000;
	}

}
