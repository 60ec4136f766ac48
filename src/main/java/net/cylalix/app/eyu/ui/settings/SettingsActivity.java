/*
 * Runs the settings screen: one onClick routes each row to a password check, another settings
 * screen, an update check or logout. The update path goes checkUpdate, then isUpdate, then
 * showUpdatedialog, which hands the parsed AppInfo to DownloadService. A DownloadReceiver,
 * registered in initUI and unregistered in onDestroy, turns download broadcasts into progress on
 * the bar and size fields that showProgressdialog fills in. Logout runs in the LogOut background
 * task, then clears the activity stack and opens the login screen.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.HttpHandler;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.DownloadService;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.NumberProgressBar;

/**
 * Implements OnClickListener itself, so every clickable row in initUI shares the single onClick
 * switch below.
 */
public class SettingsActivity extends BaseActivity implements OnClickListener{

	private TextView title;
	private ImageButton leftBtn;

	private Button logout;
	private TextView settings_password;
	private TextView settings_comm;
	private TextView settings_feedback;
	private TextView settings_about;
	private LinearLayout settings_update;
	private TextView s_update;

	/**
	 * Stays null until showProgressdialog inflates its dialog; DownloadReceiver checks it before
	 * drawing, and size is assigned at the same time.
	 */
	private NumberProgressBar numberProgressBar;
	/**
	 * Holds the running download so the progress dialog's cancel button can stop it.
	 */
	private HttpHandler httpHandler;
	private TextView size;

	/**
	 * Kept as a field so onDestroy can unregister the same instance that initUI registered.
	 */
	private DownloadReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		initUI();
	}
	
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.settings_set);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		settings_password = (TextView) findViewById(R.id.settings_password);
		settings_comm = (TextView) findViewById(R.id.settings_comm);
		settings_feedback = (TextView) findViewById(R.id.settings_feedback);
		s_update = (TextView) findViewById(R.id.s_update);
		settings_about = (TextView) findViewById(R.id.settings_about);
		settings_update = (LinearLayout) findViewById(R.id.settings_update);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		settings_password.setOnClickListener(this);
		settings_comm.setOnClickListener(this);
		settings_feedback.setOnClickListener(this);
		settings_update.setOnClickListener(this);
		settings_about.setOnClickListener(this);
		s_update.setText("V" + EduTools.getVersionName(this));
		
		// The receiver lives from here until onDestroy; without the matching unregister there,
		// Android reports a leaked receiver.
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter("net.cylalix.app.eyu.service.download");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private void checkUpdate() {
		FinalHttp http = new FinalHttp();
		
		AjaxParams params = new AjaxParams();
		// Sends the installed version code so the server can answer with the latest AppInfo.
		params.put("versionCode", String.valueOf(EduTools.getVersionCode(this)));
		
		String headCode = "";
		try {
			// HeadCode comes from the application's manifest meta-data; if the lookup throws,
			// headCode stays empty and the parameter is left out.
			headCode = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(headCode)) {
			params.put("headCode", headCode);
		}
		
		http.post(HttpActions.VERSIONUPDATE, params, new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				Log.d(response);
				// An empty response shows nothing at all, neither the dialog nor the up-to-date
				// toast.
				if(!TextUtils.isEmpty(response)) {
					final AppInfo info = AppInfo.parseJSON(response);
					boolean isUpdate = isUpdate(info);
					if(isUpdate) {
						showUpdatedialog(info);
					}else {
						Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SettingsActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showUpdatedialog(final AppInfo info) {
		// show() comes before setContentView because AlertDialog builds its own layout when first
		// shown and would replace custom content set earlier.
		final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.version_dialog_view);
		TextView content = (TextView) window.findViewById(R.id.content);
		// With no fix notes, the text from the layout stays in place.
		if(!TextUtils.isEmpty(info.getFixContent())) {
			content.setText(info.getFixContent());
		}
		window.findViewById(R.id.updateBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateDialog.dismiss();
				
				Intent intent = new Intent(SettingsActivity.this, DownloadService.class);
				// AppInfo travels as an extra keyed by its simple class name, so the service must
				// read it back under the same key.
				intent.putExtra(AppInfo.class.getSimpleName(), info);
				startService(intent);
			}
		});
		window.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		
		Display d = getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// With a display 1080 px wide this gives (int)(1080 × 0.9) = 972 px.
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		updateDialog.getWindow().setAttributes(p);     //设置生效
		
		updateDialog.setCancelable(true);
	}
	
	@SuppressWarnings("unused")
	private void showProgressdialog(AppInfo info) {
		final AlertDialog downDialog = new AlertDialog.Builder(this).create();
		downDialog.show();
		Window window = downDialog.getWindow();
		window.setContentView(R.layout.download_dialog_view);
		// Assigning these fields is what lets DownloadReceiver start drawing progress.
		size = (TextView) window.findViewById(R.id.size);
		numberProgressBar = (NumberProgressBar) window.findViewById(R.id.numberProgressBar);
		window.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				if(httpHandler != null) {
					httpHandler.stop();
				}
			}
		});
		Button hideBtn = (Button) window.findViewById(R.id.hideBtn);
		// Any updateWay other than 2 relabels the hide button for background updating; with 2 it
		// keeps the layout's text.
		if(info.getUpdateWay() != 2) {
			hideBtn.setText("后台更新");
		}
		hideBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		
		Display d = getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = downDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		downDialog.getWindow().setAttributes(p);     //设置生效
		
		// Not cancelable, so only the cancel or hide button closes it.
		downDialog.setCancelable(false);
		
		FinalHttp http = new FinalHttp();
		String downurl = info.getDownUrl();
		// The name is the last URL segment including its slash, so a URL ending in /app.apk is
		// saved as the local file path plus "/app.apk".
		String target = LocalFileControl.getInstance(this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
		httpHandler = http.download(downurl, target, new AjaxCallBack<File>() {
			
			@Override
			public void onLoading(long count, long current) {
				// Each progress tick goes out as a broadcast, which DownloadReceiver turns into
				// the bar and size text.
				Intent intent = new Intent("net.cylalix.app.eyu.service.download");
				intent.putExtra("count", count);
				intent.putExtra("current", current);
				sendBroadcast(intent);
			}
			
			@Override
			public void onSuccess(File f) {
				
				String filePath = f.getAbsolutePath().toString();
				if(!TextUtils.isEmpty(filePath)){
					// Opens the package installer on the downloaded file; NEW_TASK lets the
					// installer run as its own task.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + filePath),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			
			}
			
		});	
	}
	
	private boolean isUpdate(AppInfo info) {
		boolean flag = false;
		boolean isValidUrl = false;
		String downUrl = info.getDownUrl();
		if(!TextUtils.isEmpty(downUrl) && (downUrl.startsWith("http://") || downUrl.startsWith("https://"))) {
			isValidUrl = true;
		}
		
		int versionCode = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		int sCode = info.getVersioncode();
		if(sCode > versionCode && isValidUrl) {
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.settings_password:
			changePassword();
			break;
		case R.id.settings_comm:
			intent = new Intent(this, CommonSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_update:
			//更新
			checkUpdate();
			break;
		case R.id.settings_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			try {
				// Exceptions from starting the task are only printed, so a failed start leaves the
				// user on this screen.
				new LogOut().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void changePassword() {
		final AlertDialog changePwdDialog = new AlertDialog.Builder(this).create();
		changePwdDialog.show();
		Window window = changePwdDialog.getWindow();
		// Clearing this flag lets the EditText inside the AlertDialog bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_change_pwd);
		final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePwdDialog.dismiss();
			}
		});
		window.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPwd = editText.getText().toString();
				validatePassword(changePwdDialog, oldPwd);
			}
		});
		
		Display d = getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = changePwdDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		changePwdDialog.getWindow().setAttributes(p);     //设置生效
		
		InputMethodUtil.showInputMethod(this, editText, 200);
	}
	
	/**
	 * An empty entry shows a toast and keeps the dialog open. A match with the stored password
	 * closes the dialog and opens ChangePasswordActivity. A mismatch shows a toast and keeps the
	 * dialog open, so the user can retry.
	 */
	private void validatePassword(AlertDialog dialog, String pwd) {
		if(TextUtils.isEmpty(pwd)) {
			Toast.makeText(getBaseContext(), R.string.settings_pwd_not_empty, Toast.LENGTH_SHORT).show();
		}else {
			String curPwd = EyuPreference.I().getPwd();
			if(curPwd.equals(pwd)) {
				dialog.dismiss();
				startActivity(new Intent(this, ChangePasswordActivity.class));
			}else {
				Toast.makeText(getBaseContext(), R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * onPreExecute shows a progress dialog, doInBackground tears down the session, and
	 * onPostExecute leaves for login only when that work returns true.
	 */
	private class LogOut extends AsyncTask<Void, Integer, Boolean>
	{
		
		@Override
		protected void onPreExecute()
		{
			showDialog("正在退出");
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The IM connection is closed before its push service is stopped.
			IMConnectorManager.getInstance().quit();
			stopService(new Intent(SettingsActivity.this,IMPushService.class));
			
			// Clears the logged-in flag and resets proCheckTime to 0 for the next login.
			EyuPreference.I().putBoolean("ifhaslogin", false);
			EyuPreference.I().putLong("proCheckTime", 0);
			
			DaoSession daoSession =  EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// 退出的时候把正在发送的讨论消息全部标记为未发出去
			Integer[] inValues = {0, 1, 2, 17, 18};
			// Selects messages whose State is 0 and whose Type is one of inValues; they are then
			// set to state 2 and written in one transaction by updateInTx.
			mQb.where(MessageDao.Properties.State.eq(0),MessageDao.Properties.Type.in(inValues));
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0) {
				for(Message m : mList){
					m.setState(2);
				}
				messageDao.updateInTx(mList);
			}
			
			// Drops the cached entry stored under the "eyu.organize" key so the next account does
			// not see it.
			EyuApplication.I.delCache("eyu.organize");
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				// Cancels the notification posted with this id, if one is showing.
				notificationManager.cancel(541324223);
			}
			try
			{
				// The pause keeps the progress dialog visible for 1200 ms. An interrupt returns
				// false, which dismisses the dialog but leaves the user here.
				TimeUnit.MILLISECONDS.sleep(1200);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
			// Guards against a null result before unboxing it.
			if (result != null && result) {
				// Finishes every tracked activity first, so the login screen starts with no
				// settings screens behind it.
				EyuApplication.I.finishAllActivity();
				Intent intent = new Intent(SettingsActivity.this , LoginActivity.class);
				startActivity(intent);
				}
		}
		
	}
	
	/**
	 * Receives download progress broadcasts and draws them only once showProgressdialog has
	 * created the progress views.
	 */
	public class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("net.cylalix.app.eyu.service.download")){
				int count = (int) intent.getLongExtra("count", 0);
				int current = (int) intent.getLongExtra("current", 0);
				if(numberProgressBar != null) {
					// Progress is a whole percentage: current 512000 of count 1024000 gives
					// 51200000 / 1024000 = 50.
					numberProgressBar.setProgress(current*100/count);
					size.setText(formatFileSize(current)+"/"+formatFileSize(count));
				}
			}
		}

		/**
		 * The thresholds are 1024, 1024² and 1024³. 1536 becomes "1.50KB" and 3145728 becomes
		 * "3.00MB". The "#.00" pattern prints no leading zero, so 0 becomes ".00B".
		 */
		public String formatFileSize(long fileS) {
			DecimalFormat df = new DecimalFormat("#.00");
			String fileSizeString = "";
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "G";
			}
			return fileSizeString;
		}
	
	}
	
}
