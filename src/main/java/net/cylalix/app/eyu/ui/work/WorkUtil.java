/*
 * Static date and text helpers for homework screens. Dates are handled as strings in the pattern
 * yyyy-MM-dd, optionally followed by a space and a time. Each call creates its own
 * SimpleDateFormat, so parsing and formatting use the device's default time zone. The class also
 * turns month numbers into Chinese numerals, strips escape backslashes and reads a resourceId from
 * JSON.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class WorkUtil {

	public static String format = "yyyy-MM-dd";
	public static String format1 = "yyyy-MM-dd HH:mm:ss";
	public static String format2= "yyyy-MM";
	public static String format3= "yyyy-MM-dd HH:mm";
	
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int DAY_OF_MONTH = 2;
	
	/**
	 * Splits the part before the first space on '-' and returns piece 0, 1 or 2, keeping any
	 * leading zero. For example, MONTH returns "03" for a March date. An unknown type returns "".
	 */
	public static String getYearOrMonth(int type,String timeLong) {
		String word = "";
		String[] time = timeLong.split(" ");
		String[] monthOrDay = time[0].split("-");
		if (type == YEAR) {
			word = monthOrDay[0];
		} else if (MONTH == type) {
			word = monthOrDay[1];
		} else if (DAY_OF_MONTH== type) {
			word = monthOrDay[2];
		}

		return word;
	}

	/**
	 * 两个日期相差的天数 (sj1 - sj2)，解析失败时返回0
	 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// One day is 86,400,000 ms. Integer division drops the remainder, so a difference of
			// 36 hours gives 1, and a negative difference rounds toward zero.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
		}
		return day;
	}
	
	public static boolean isToday(String time) {

		boolean b = false;
		if (!TextUtils.isEmpty(time)) {
			String[] date = time.split(" ");
			String s = time;
			// A string made only of spaces splits into an empty array, so the whole string is
			// compared instead.
			if (date.length > 0) {
				s = date[0];
			}
			// Only the date part is compared, against today in the default time zone.
			String currentTime = formatDate(System.currentTimeMillis(), format);
			b = s.equals(currentTime);
		}
		return b;
	}
	
	public static boolean isPreDay(String time) {

		boolean b = false;
		if (!TextUtils.isEmpty(time)) {
			String[] date = time.split(" ");
			String s = time;
			if (date.length > 0) {
				s = date[0];
			}
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			ca.add(Calendar.DATE, -1);
			Date preDay = ca.getTime();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			b = s.equals(sf.format(preDay));
		}
		return b;
	}
	
	
	/**
	 * 设置默认发作业的截至时间,设置为往后推两天,时间为22:00:00
	 * @return
	 */
	public static String setDefPlanFinishTime() {
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		// The due date is the calendar day two days from now with a fixed time of "22:00:00".
		ca.add(Calendar.DATE, +2);
		Date day = ca.getTime();
		SimpleDateFormat sf = new SimpleDateFormat(format);
		String time = sf.format(day);
		return time + " " + "22:00:00";
	}
	
	public static String formatDate(long timeLong, String format) {
		Date date = new Date(timeLong);
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
		String dateString = myFormatter.format(date);
		return dateString;
	}
	
	
	/**
	 * Strips one leading zero, so "03" becomes "3" and then "三月". Numbers outside 1 to 12 keep
	 * their digits, so "13" gives "13月". Non-numeric text throws NumberFormatException. Null or
	 * empty input is returned unchanged, without "月".
	 */
	public static String getMonth(String date) {
		String month = date;
		if (!TextUtils.isEmpty(date)) {
			if (month.length() > 1) {
				int index = month.indexOf("0");
				if (index == 0) {
					month = month.substring(1, month.length());
				}
			}
			if (Integer.parseInt(month) == 1) {
				month = ("一");
			} else if (Integer.parseInt(month) == 2) {
				month = "二";
			} else if (Integer.parseInt(month) == 3) {
				month = "三";
			} else if (Integer.parseInt(month) == 4) {
				month = "四";
			} else if (Integer.parseInt(month) == 5) {
				month = "五";
			} else if (Integer.parseInt(month) == 6) {
				month = "六";
			} else if (Integer.parseInt(month) == 7) {
				month = "七";
			} else if (Integer.parseInt(month) == 8) {
				month = "八";
			} else if (Integer.parseInt(month) == 9) {
				month = "九";
			} else if (Integer.parseInt(month) == 10) {
				month = "十";
			} else if (Integer.parseInt(month) == 11) {
				month = "十一";
			} else if (Integer.parseInt(month) == 12) {
				month = "十二";
			}
			month = month+"月";
		}
		return month;

	}

	/**
	 * 去掉字符串中的反斜杠,并去掉方括号两侧多余的双引号
	 * 
	 * @param data
	 * @return
	 */
	public static String replaceCharacter(String data) {
		// Removes every backslash, then drops the quote before '[' and after ']'. For example,
		// {"a":"[\"x\"]"} becomes {"a":"["x"]"} and then {"a":["x"]}.
		String threeStep = data.replaceAll("\\\\", "").replaceAll("\"\\[", "\\[")
				.replaceAll("\\]\"", "\\]");
		Log.d("lq"," threeStep = "+threeStep);
		return threeStep;
	}	
	

	/**
	 * Returns "" for null or empty input. It also returns "" when the text is not JSON or has no
	 * "resourceId" key, after printing the stack trace.
	 */
	public static String getResourceId(String data) {

		String id = "";
		if (TextUtils.isEmpty(data)) {

		} else {
			try {
				JSONObject jsonObject = new JSONObject(data);
				id = jsonObject.getString("resourceId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return id;

	}
	
	
}
