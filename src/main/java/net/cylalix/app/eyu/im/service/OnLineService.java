/*
 * Acts as a watchdog for IMPushService: each start command checks the list of running services and
 * starts IMPushService when it is absent. It also registers a NotfBroadcastReceiver for minute
 * ticks. It returns START_STICKY so the system restarts it after it is killed. Binding is not
 * supported, since onBind returns null.
 */
package net.cylalix.app.eyu.im.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import net.cylalix.app.eyu.im.receiver.NotfBroadcastReceiver;

/**
 * 保持在线的service
 * 只有一个核心作用：判断IMPushService在后台是否运行，
 * 如果IMPushService不在后台运行，则将IMPushService在后台运行起来
 *
 */
public class OnLineService extends Service{

	Context mContext;
	
	public OnLineService() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Log.i("test", "OnLineService onCreate...");
		
		// 广播，接受系统分钟改变
		NotfBroadcastReceiver ntfBroadCastReceiver = new NotfBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(ntfBroadCastReceiver, filter1);
	}
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.i("test", "online onStartCommand...");
			// 检测IMPushService在后台是否运行，如果不在后台运行；启动该服务
			// 获取到IMPushService的类名来判断是否在后台依然运行
			
			if (!isServiceRunning(mContext,"net.cylalix.app.eyu.im.service.IMPushService")) {
				Intent startServiceIntent = new Intent(mContext, IMPushService.class);
				mContext.startService(startServiceIntent);
			}
		} catch (Exception e) {
			// Any exception is only printed, and the method still returns START_STICKY.
			e.printStackTrace();
		}
        return flags = START_STICKY;
	}
	
	/**
	 * 判断服务是否在线
	 * @param mContext
	 * @param className
	 * @return 
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are examined, so a match beyond that is not seen and the
		// method returns false.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
		for(ActivityManager.RunningServiceInfo info : myList) {
			String mName = info.service.getClassName().toString();
			if(mName.equals(className)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
	
	@Override
	public void onDestroy() {
		Log.i("sss", "onDestroy...");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("sss", "onBind...");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("sss", "onUnbind...");
		return super.onUnbind(intent);
	}
}
