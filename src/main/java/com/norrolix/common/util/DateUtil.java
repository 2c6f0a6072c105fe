package com.norrolix.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formatting and parsing with SimpleDateFormat patterns. Parsing is lenient, as
 * SimpleDateFormat is by default (1900-02-29 gives 1900-03-01), and a text that cannot be
 * parsed gives null instead of an exception; a null date formats to null.
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String TIME_PATTERN = "HH:mm:ss";

	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Patterns tried by parseWithTimeZone(String), the fraction already cut to milliseconds.
	 */
	private static final String[] TIME_ZONE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS Z", "yyyy-MM-dd HH:mm:ss Z",
			"yyyy-MM-dd HH:mm:ss.SSS XXX", "yyyy-MM-dd HH:mm:ss XXX", "HH:mm:ss.SSS Z", "HH:mm:ss Z",
			"HH:mm:ss.SSS XXX", "HH:mm:ss XXX" };

	/** a fraction of seconds longer than milliseconds */
	private static final Pattern LONG_FRACTION = Pattern.compile("(\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\d+");

	/** [-]year-month-day[ hour:minute:second[.fraction]] */
	private static final Pattern LOCAL_DATE_TIME = Pattern
			.compile("(-?\\d{1,9})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,9}))?)?");

	private DateUtil() {
	}

	/**
	 * The date in the pattern; null gives null.
	 */
	public static String getDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The time in milliseconds in the pattern.
	 */
	public static String getDate(long time, String pattern) {
		return getDate(new Date(time), pattern);
	}

	/**
	 * The date as yyyy-MM-dd.
	 */
	public static String getDate(Date date) {
		return getDate(date, DATE_PATTERN);
	}

	/**
	 * The date as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTime(Date date) {
		return getDate(date, DATETIME_PATTERN);
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTime() {
		return getDateTime(new Date());
	}

	/**
	 * The time of day as HH:mm:ss.
	 */
	public static String getTime(Date date) {
		return getDate(date, TIME_PATTERN);
	}

	/**
	 * The time of day written in the pattern, as milliseconds since midnight ("01:00:00" gives
	 * 3600000); -1 when the text cannot be parsed.
	 */
	public static long getTime(String time, String pattern) {
		Date date = parse(time, pattern);
		if (date == null) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
				+ calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * A duration in milliseconds as HH:mm:ss.SSS; hours may exceed 24.
	 */
	public static String getTimeStr(long millis) {
		long hours = millis / 3600000L;
		long minutes = millis % 3600000L / 60000L;
		long seconds = millis % 60000L / 1000L;
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis % 1000L);
	}

	/**
	 * Parses the text with the pattern; null for null or unparseable text. An invalid pattern
	 * throws IllegalArgumentException.
	 */
	public static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (text == null) {
			return null;
		}
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date cut to what the pattern shows, e.g. to midnight with yyyy-MM-dd. An invalid
	 * pattern throws IllegalArgumentException.
	 */
	public static Date parse(Date date, String pattern) {
		if (date == null) {
			new SimpleDateFormat(pattern);
			return null;
		}
		return parse(getDate(date, pattern), pattern);
	}

	/**
	 * Parses a date-time or time with a trailing zone such as "+08:00", "+0800" or
	 * "GMT+08:00", e.g. "2020-01-02 10:20:30.123456 +08:00"; fractions beyond milliseconds are
	 * cut. Null when no known form matches.
	 */
	public static Date parseWithTimeZone(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : TIME_ZONE_PATTERNS) {
			Date date = parseWithTimeZone(text, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Parses text with a zone using the pattern, strictly and to the end of the text; fractions
	 * beyond milliseconds are cut. Null when it does not match.
	 */
	public static Date parseWithTimeZone(String text, String pattern) {
		if (text == null) {
			return null;
		}
		String str = text.trim();
		Matcher matcher = LONG_FRACTION.matcher(str);
		if (matcher.find()) {
			str = str.substring(0, matcher.start()) + matcher.group(1) + str.substring(matcher.end());
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(str, position);
		if (date == null || position.getIndex() != str.length()) {
			return null;
		}
		return date;
	}

	/**
	 * Parses "yyyy-MM-dd[ HH:mm:ss[.fraction]]"; a leading '-' is a year before 1 AD. Other
	 * text, or a field out of range, throws an unchecked exception.
	 */
	public static LocalDateTime getLocalDateTime(String text) {
		Matcher matcher = LOCAL_DATE_TIME.matcher(text.trim());
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Invalid date time: " + text);
		}
		LocalDate date = LocalDate.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)));
		LocalTime time = LocalTime.MIDNIGHT;
		if (matcher.group(4) != null) {
			String fraction = matcher.group(7) == null ? "0" : (matcher.group(7) + "00000000").substring(0, 9);
			time = LocalTime.of(Integer.parseInt(matcher.group(4)), Integer.parseInt(matcher.group(5)),
					Integer.parseInt(matcher.group(6)), Integer.parseInt(fraction));
		}
		return LocalDateTime.of(date, time);
	}

	/**
	 * The date moved by amount units: "y" years, "M" months, "d" days, "H" hours, "m" minutes,
	 * "s" seconds.
	 */
	public static Date getNextDate(Date date, int amount, String unit) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int field;
		switch (unit) {
		case "y":
			field = Calendar.YEAR;
			break;
		case "M":
			field = Calendar.MONTH;
			break;
		case "d":
			field = Calendar.DAY_OF_MONTH;
			break;
		case "H":
			field = Calendar.HOUR_OF_DAY;
			break;
		case "m":
			field = Calendar.MINUTE;
			break;
		case "s":
			field = Calendar.SECOND;
			break;
		default:
			throw new IllegalArgumentException("Unknown date unit: " + unit);
		}
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * Whether date comes strictly before when.
	 */
	public static boolean isBefore(Date date, Date when) {
		return date.getTime() < when.getTime();
	}

	/**
	 * Whether date comes strictly after when.
	 */
	public static boolean isAfter(Date date, Date when) {
		return date.getTime() > when.getTime();
	}

	/**
	 * Whether date is at or after when.
	 */
	public static boolean isNotBefore(Date date, Date when) {
		return date.getTime() >= when.getTime();
	}

	/**
	 * Whether the time in milliseconds is at or after when.
	 */
	public static boolean isNotBefore(long time, long when) {
		return time >= when;
	}
}
