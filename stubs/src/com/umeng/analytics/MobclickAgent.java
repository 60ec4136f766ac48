package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service (not served by any registry). It sends nothing anywhere: it
 * only keeps the events of this process in memory so that they can be looked at.
 */
public class MobclickAgent {

	private static final java.util.List<String> EVENTS = new java.util.ArrayList<String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		synchronized (EVENTS) {
			EVENTS.add(eventId + (map == null ? "" : map.toString()));
		}
	}
}
