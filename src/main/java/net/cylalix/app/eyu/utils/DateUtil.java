package net.cylalix.app.eyu.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the lists: "今天 09:30", "昨天 09:30", "明天 09:30", "05-12 09:30" within the
 * year, else "2015-05-12 09:30".
 */
public class DateUtil {
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Calendar days from then to now; negative for a day after today. */
	private static int daysBefore(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		for (Calendar c : new Calendar[] { then, now }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounded, so a daylight-saving day of 23 or 25 hours still counts as one.
		return Math.round((now.getTimeInMillis() - then.getTimeInMillis()) / (24f * HOUR));
	}

	/**
	 * @param time milliseconds since 1970
	 */
	public static String getDateStr(Context context, long time) {
		int days = daysBefore(time);
		if (days == 0) {
			return "今天 " + format(time, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(time, "HH:mm");
		} else if (days == -1) {
			return "明天 " + format(time, "HH:mm");
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return format(time, "MM-dd HH:mm");
		}
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Like getDateStr, but "刚刚" within a minute and "n分钟前" within an hour.
	 */
	public static String getArchivesDateStr(Context context, long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		} else if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		return getDateStr(context, time);
	}

	/** The current time as "yyyy-MM-dd HH:mm". */
	public static String getCurDateStr() {
		return getDateString(System.currentTimeMillis());
	}

	/** The current time as "yyyyMMddHHmmss", for file names. */
	public static String getCurDateString2() {
		return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	/** "yyyy-MM-dd HH:mm". */
	public static String getDateString(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" as getDateStr shows it; other text is returned as
	 * it came, null as "".
	 */
	public static String parserWorkDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
			return getDateStr(null, d.getTime());
		} catch (ParseException e) {
			return date;
		}
	}
}
