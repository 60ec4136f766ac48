/*
 * Makes sure the push service runs whenever this receiver fires: it starts IMPushService unless a
 * service with that class name is already listed as running. Any exception is printed instead of
 * leaving onReceive.
 */
package net.cylalix.app.eyu.im.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.cylalix.app.eyu.im.service.IMPushService;

public class NotfBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i("test", "broad start...");
			if(!isServiceRunning(context, "net.cylalix.app.eyu.im.service.IMPushService")){
				Log.i("test", "启动服务。。。");
				Intent i = new Intent(context,IMPushService.class);
		        context.startService(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares class names of at most 100 running services reported by ActivityManager; an empty
	 * list or no match gives false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) mContext  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager  
                .getRunningServices(100);  
        if (!(serviceList.size() > 0)) {  
            return false;  
        }  
          
        for (int i = 0; i < serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }
	
}
