package net.cylalix.app.eyu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App version, voice-length text and text length helpers.
 */
public class EduTools {
	/** Open screens of the bind-phone flow, finished together when it ends. */
	public static List<Activity> bindActivitys = new ArrayList<Activity>();
	/** Open screens of the unbind-phone flow. */
	public static List<Activity> unBindActivitys = new ArrayList<Activity>();

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** versionCode of the manifest, 0 if unknown. */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** versionName of the manifest, "" if unknown. */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Milliseconds as whole seconds, e.g. 2501 gives 3"; under a second shows 1", a minute and
	 * more shows 60".
	 */
	public static String getVoicetimeDesc(long timespan) {
		if (timespan < 1000) {
			return "1\"";
		} else if (timespan < 60 * 1000) {
			int sec = (int) (timespan / 1000);
			if (timespan % 1000 > 500) {
				sec++;
			}
			return sec + "\"";
		}
		return "60\"";
	}

	/**
	 * Length in units where a character beyond Latin-1 (e.g. Chinese) counts two, others one.
	 */
	public static int getCharacterNum(String content) {
		if (content == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < content.length(); i++) {
			num += content.charAt(i) > 0xff ? 2 : 1;
		}
		return num;
	}
}
