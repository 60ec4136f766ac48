/*
 * Base screen for the app's activities. onCreate registers each instance with the application, and
 * in test builds also installs an uncaught exception handler. onDestroy removes the instance again
 * and restarts the push service when stored login data is complete. It resets resource
 * configuration to defaults unless a subclass opts out. It also owns one lazily created loading
 * dialog, shared by showDialog, setDialogMesssage and dismissdialog, whose dismissal is forwarded
 * to an optional listener.
 */
package net.cylalix.app.eyu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.util.UncaughtExceptionUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity{
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		if (HttpActions.IS_TEST) {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionUtil(this));
		}
		EyuApplication.I.addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public Resources getResources() {
		Resources res = null;
		// Subclasses return true from isNeedSystemResConfig to keep the system configuration;
		// otherwise every lookup resets the configuration to defaults, so user settings such as
		// font scale are not applied to this screen's resources.
		if (isNeedSystemResConfig()) {
			res = super.getResources();
		} else {
			// 恢复为默认配置
			res = super.getResources();
			Configuration myconfig = new Configuration();
			myconfig.setToDefaults();
			res.updateConfiguration(myconfig, res.getDisplayMetrics());
		}
		return res;
	}

	protected boolean isNeedSystemResConfig() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EyuApplication.I.finishActivity(this);
		Log.i("test","baseactivity  boot...");
		// The push service is started only when the stored person id and password are both
		// non-empty and the "ifhaslogin" flag is true.
		String personID = EyuPreference.I().getPersonId();
		String password = EyuPreference.I().getPwd();
		boolean isLogin=EyuPreference.I().getBoolean("ifhaslogin",false);;
		if (!TextUtils.isEmpty(personID)&!TextUtils.isEmpty(password)&isLogin) {
			Intent intent=new Intent(this,IMPushService.class);
        	startService(intent);
		}
	}
	
	protected void showDialog(String msg) {
		// Nothing is shown on a finishing activity. The dismiss listener is reattached on every
		// call and reads mDialogDismissListener at dismiss time, so a listener set later still
		// fires.
		if (!this.isFinishing()) {
			if (dialog == null) {
				dialog = new LoadingDialog(this,R.style.Loading);				
			}
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mDialogDismissListener != null) {
						mDialogDismissListener.onDialogDismiss();
					}
				}
			});
			dialog.setMessage(msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	protected void showDialog() {
		showDialog("正在加载");
	}
	
	protected void setDialogMesssage(String msg) {
		if (dialog == null) {
			dialog = new LoadingDialog(this,R.style.Loading);				
		}
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.setMessage(msg);
		}
	}
	
	protected void dismissdialog(){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	onDialogDismissListener mDialogDismissListener;
	
	public interface onDialogDismissListener {
		void onDialogDismiss();
	}
	
	public void setOnDialogDimissListener(onDialogDismissListener mListener) {
		this.mDialogDismissListener = mListener;
	}
}
