/*
 * Keeps the instant-messaging push connection tied to the service lifecycle and to network
 * changes. onCreate registers a connectivity receiver and a minute-tick receiver. onStartCommand
 * connects through IMPushManager when the "ifhaslogin" preference is set. The inner receiver
 * reconnects or quits as the network comes and goes. onDestroy unregisters both receivers, quits
 * the connection and broadcasts to NotfBroadcastReceiver, while LocalBinder lets in-process
 * clients reach the running instance.
 */
package net.cylalix.app.eyu.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import net.cylalix.app.eyu.im.IMPushManager;
import net.cylalix.app.eyu.im.receiver.NotfBroadcastReceiver;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.log.Log;

public class IMPushService extends Service {

	Context mContext;
	NetWorkStateReceiver networkStateReceiver;
	private NotfBroadcastReceiver ntfBroadCastReceiver;

	private IBinder binder = new LocalBinder();


	public IMPushService() {
	}

	@Override
	public void onCreate() {
		Log.d("启动push服务...");
		android.util.Log.i("test", "service onCreate...");
		mContext = this;

		// 网络改变监听
		networkStateReceiver = new NetWorkStateReceiver();
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
		// once, and NetWorkStateReceiver skips that first delivery.
		registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		// 广播，接受系统分钟改变
		ntfBroadCastReceiver = new NotfBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK reaches only receivers registered in code, so it is registered here and
		// has to be unregistered in onDestroy.
		registerReceiver(ntfBroadCastReceiver, filter1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a stored login nothing connects, but the service still returns START_STICKY.
		if(EyuPreference.I().getBoolean("ifhaslogin", false)) {
			//启动socket连接
			IMPushManager.getInstance(getApplicationContext()).connect(2000);
		}
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // again with a null intent, which this method never reads.
        return flags = START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		android.util.Log.i("test", "onDestroy...");
		if (networkStateReceiver != null) {
			unregisterReceiver(networkStateReceiver);
		}
		if (ntfBroadCastReceiver != null) {
			unregisterReceiver(ntfBroadCastReceiver);
		}
		IMPushManager.getInstance(getApplicationContext()).quit();
		
		Intent intent = new Intent();
		// The intent is addressed by class, so it needs no action to match a filter, and it is
		// sent only after the connection has been quit.
		intent.setClass(mContext, NotfBroadcastReceiver.class);
		sendBroadcast(intent);
		
		super.onDestroy();
	}

	@Override
	public boolean stopService(Intent name) {
		android.util.Log.i("test", "stopservice...");
		return super.stopService(name);
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	// 返回Service实例（当前实例）
	public class LocalBinder extends Binder {
		public IMPushService getService() {
			return IMPushService.this;
		}
	}

	/*
	 * 网络状态变化监听
	 */
	public class NetWorkStateReceiver extends BroadcastReceiver {
		private boolean firstRun = true;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (firstRun) {
				firstRun = false;
				return;
			}

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// Any available network reconnects with 5000 once logged in; no network or an
				// unavailable one closes the push connection.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					if (EyuPreference.I().getBoolean("ifhaslogin", false)) {
						IMPushManager.getInstance(getApplicationContext()).connect(5000);
					}
				} else {
					IMPushManager.getInstance(getApplicationContext()).quit();
				}
			}
		}
	}
}
