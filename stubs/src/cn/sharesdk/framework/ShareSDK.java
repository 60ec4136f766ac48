package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK share service (not served by any registry): initialising it does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
