package net.cylalix.app.eyu.utils;

/**
 * String checks.
 */
public class StringUtil {

	/** True for null, "" or only whitespace. */
	public static boolean isNullOrWhitespaces(String str) {
		return str == null || str.trim().length() == 0;
	}
}
