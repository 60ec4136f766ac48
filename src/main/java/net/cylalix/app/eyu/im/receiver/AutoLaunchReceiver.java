/*
 * Starts IMPushService when a broadcast arrives, but only if EyuPreference holds a non-empty
 * personId and password and its "ifhaslogin" flag is true; otherwise it returns without doing
 * anything.
 */
package net.cylalix.app.eyu.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

public class AutoLaunchReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String personId = EyuPreference.I().getPersonId();
		String password = EyuPreference.I().getPwd();
		boolean ifhaslogin = EyuPreference.I().getBoolean("ifhaslogin", false);
		// A missing "ifhaslogin" entry reads as false, which also stops the start.
		if (TextUtils.isEmpty(personId) || TextUtils.isEmpty(password) || !ifhaslogin) {
			return;
		}
		Intent imService = new Intent(context, IMPushService.class);
		context.startService(imService);

	}

}
