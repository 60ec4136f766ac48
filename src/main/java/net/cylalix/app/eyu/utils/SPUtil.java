/*
 * Stores and reads string settings in one private shared-preferences file, fetching the
 * preferences from the given context on each call.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text settings in their own preferences file.
 */
public class SPUtil {
	/**
	 * Every key lives in this single file, apart from the app's default preferences.
	 */
	private static final String FILE_NAME = "sp_util";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void setParam(Context context, String key, String value) {
		// apply queues the disk write and returns at once, yet a following getParam already sees
		// the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getParam(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}
}
