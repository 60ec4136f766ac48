package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service (not served by any registry). It sends nothing anywhere.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
