/*
 * Shows a splash screen, asks the update server whether a newer build exists, and then either
 * offers an update dialog or moves on to the guide, login or main screen. onCreate paints the
 * background, clears image caches after a version change, posts the version check and registers a
 * receiver for download progress broadcasts. The server reply is parsed into AppInfo, and isUpdate
 * combines a version comparison with a prompt throttle stored in preferences. Update way 2 blocks
 * the user: its buttons start the download or quit instead of moving on. Every route ends in
 * nextPage, which finishes this activity.
 */
package net.cylalix.app.eyu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.HttpHandler;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.NumberProgressBar;

/**
 * size and numberProgressBar are set only when the progress dialog is built, so the receiver
 * checks them for null first.
 */
public class LaunchActivity extends BaseActivity {
	private LinearLayout root;
	private TextView size;
	private NumberProgressBar numberProgressBar;
	/**
	 * Handle of the download started by the progress dialog; its buttons use it to stop the
	 * transfer.
	 */
	private HttpHandler<?> httpHandler;
	private DownloadReceiver receiver;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_view);
		root = (LinearLayout) findViewById(R.id.root);
		int resId;
		// The build flag picks which splash image is used as the background.
		if (HttpActions.IS_DIANDI) {
			resId = R.drawable.ico_launch_diandi100;
		} else {
			resId = R.drawable.ico_launch_jiaxiaobang;
		}

		// Decoding errors, including Error subclasses such as running out of memory, are caught so
		// the splash still opens without a background.
		try {
			Bitmap bitmap = ImageUtil.readBitMapFromRes(LaunchActivity.this,
					resId);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			// setBackground exists from API 16; older devices need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				root.setBackground(bd);
			} else {
				root.setBackgroundDrawable(bd);
			}
		} catch (Exception | Error e) {

		}
		clearImageCache();
		checkUpdate();
		// The receiver is registered here and unregistered in onDestroy.
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter(
				"net.cylalix.app.eyu.service.download");
		registerReceiver(receiver, filter);

	}

	// 检查升级时清除图片缓存
	private void clearImageCache() {
		int versionCode = EduTools.getVersionCode(this);
		int cacheVersionCode = EyuPreference.I().getInt("versionCode", 0);
		// A stored value of 0 is the default when nothing was saved yet. For example, stored 15
		// and installed 16 clears both caches and stores 16, while a stored 16 skips the clearing.
		if (cacheVersionCode < versionCode || cacheVersionCode == 0) {
			// 清除内存缓存
			ImageLoader.getInstance().clearMemoryCache();
			// 清除磁盘缓存
			ImageLoader.getInstance().clearDiskCache();
			EyuPreference.I().putInt("versionCode", versionCode);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// The background is detached from the view before its bitmap is recycled, so the view
		// never draws a recycled bitmap.
		Drawable drawable = root.getBackground();
		root.setBackgroundResource(0);
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		super.onDestroy();
	}

	private void nextPage(Class<?> classzName) {
		Intent it = new Intent(this, classzName);
		// 保存数据(记录是否需要引导)
		if (classzName.getSimpleName().contains("GuideActivity")) {
			EyuPreference.I().putBoolean("needGuide_16", false);
		}
		startActivity(it);
		// Finishing the activity keeps the back key from returning to the splash screen.
		LaunchActivity.this.finish();
	}

	private void checkUpdate() {
		final FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("versionCode",
				String.valueOf(EduTools.getVersionCode(LaunchActivity.this)));
		// headCode is sent only when the manifest meta-data HeadCode is non-empty.
		String headCode = "";
		try {
			headCode = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("HeadCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(headCode)) {
			params.put("headCode", headCode);
		}
		http.post(HttpActions.VERSIONUPDATE, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String t) {
				// An empty body is handled like a network failure, so the user still leaves the
				// splash screen.
				if (TextUtils.isEmpty(t)) {
					onFailure(null, 0, null);
					return;
				}
				if (!TextUtils.isEmpty(t)) {
					Log.i("lsw", t);
					final AppInfo info = AppInfo.parseJSON(t);
					// 是否满足升级条件 有更新&&符合更新频率
					boolean bl = isUpdate(info);
					if (bl) {
						showUpdatedialog(info);
					} else {
						// 跳转界面
						if (EyuPreference.I().getBoolean("needGuide_16", true)) {
							nextPage(GuideActivity.class);
						} else {
							if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
								nextPage(LoginActivity.class);
							} else {
								nextPage(MainActivity.class);
							}
						}

						// 不需要更新 删除下载成功的安装包
						if (!isNeedUpdate(info)) {
							String filepath = LocalFileControl.getInstance(
									LaunchActivity.this).getFilePath();
							File file = new File(filepath);
							File[] files = file.listFiles(new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return filename != null
											&& filename.endsWith(".apk");
								}
							});

							if (files != null) {
								for (File f : files) {
									f.delete();
								}
							}
						}

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// When the check fails, the launch goes on without an update prompt.
				if (EyuPreference.I().getBoolean("needGuide_16", true)) {
					nextPage(GuideActivity.class);
				} else {
					if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
						nextPage(LoginActivity.class);
					} else {
						nextPage(MainActivity.class);
					}
				}
			}
		});
	}

	private void showUpdatedialog(final AppInfo info) {
		final AlertDialog updateDialog = new AlertDialog.Builder(
				LaunchActivity.this).create();
		updateDialog.show();
		Window window = updateDialog.getWindow();
		// The custom layout is set after show() and replaces the dialog window's content.
		window.setContentView(R.layout.version_dialog_view);
		// 最新动态
		TextView content = (TextView) window.findViewById(R.id.content);
		if (!TextUtils.isEmpty(info.getFixContent())) {
			content.setText(info.getFixContent());
		}
		// 更新
		window.findViewById(R.id.updateBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
						// 启动下载服务
						Intent it=new Intent(LaunchActivity.this,DownloadService.class);
						it.putExtra(AppInfo.class.getSimpleName(), info);
						startService(it);
						// With update way 2 the app does not move on; only the download starts.
						if (info.getUpdateWay() != 2) {
							// 跳转登录
							if (EyuPreference.I().getBoolean("needGuide_16", true)) {
								nextPage(GuideActivity.class);
							} else {
								if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
									nextPage(LoginActivity.class);
								} else {
									nextPage(MainActivity.class);
								}
							}
						}
					}
				});
		// 关闭
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		// Under way 2 the cancel button quits the whole app instead of skipping the update.
		if (info.getUpdateWay() == 2) {
			cancelBtn.setText("关闭退出");
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				if (info.getUpdateWay() != 2) {
					// 跳转登录
					if (EyuPreference.I().getBoolean("needGuide_16", true)) {
						nextPage(GuideActivity.class);
					} else {
						if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
							nextPage(LoginActivity.class);
						} else {
							nextPage(MainActivity.class);
						}
					}
				}else{
					// 退出
					EyuApplication.I.finishAllActivity();
				}
			}
		});
		// 设置宽度
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = updateDialog.getWindow().getAttributes();
		// The dialog is 90% of the screen width, for example 1080 px gives 972 px.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		updateDialog.getWindow().setAttributes(layoutParams);
		// Not cancelable, so the back key cannot close the dialog without a choice.
		updateDialog.setCancelable(false);
	}

	/**
	 * Builds a download progress dialog and downloads the installer in this activity, using
	 * FinalHttp.
	 */
	private void showProgressdialog(final AppInfo info) {
		final AlertDialog downDialog = new AlertDialog.Builder(
				LaunchActivity.this).create();
		downDialog.show();
		Window window = downDialog.getWindow();
		window.setContentView(R.layout.download_dialog_view);
		size = (TextView) window.findViewById(R.id.size);
		numberProgressBar = (NumberProgressBar) window
				.findViewById(R.id.numberProgressBar);
		// 取消按钮
		window.findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downDialog.dismiss();
						if (httpHandler != null) {
							httpHandler.stop();
						}
						// 取消下载 退出程序
						EyuApplication.I.finishAllActivity();
					}
				});

		Button hideBtn = (Button) window.findViewById(R.id.hideBtn);
		// For a non-forced update the hide button reads as background update and opens the main
		// screen. For way 2 it stops the download and quits.
		if (info.getUpdateWay() != 2) {
			hideBtn.setText("后台更新");
		}
		hideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				if (info.getUpdateWay() != 2) {
					// 跳转主页
					nextPage(MainActivity.class);
				} else {
					// 退出
					if (httpHandler != null) {
						httpHandler.stop();
					}
					EyuApplication.I.finishAllActivity();
				}
			}
		});

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = downDialog.getWindow().getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9);
		downDialog.getWindow().setAttributes(layoutParams);
		downDialog.setCancelable(false);

		final FinalHttp http = new FinalHttp();
		String downurl = info.getDownUrl();
		// The file name is the last URL segment, slash included. For example, ".../pkg/app.apk"
		// becomes the folder path plus "/app.apk".
		String target = LocalFileControl.getInstance(LaunchActivity.this)
				.getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
		httpHandler = http.download(downurl, target, false,
				new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						// Progress is broadcast with the same action that DownloadReceiver filters
						// on.
						Intent intent = new Intent(
								"net.cylalix.app.eyu.service.download");
						intent.putExtra("count", count);
						intent.putExtra("current", current);
						sendBroadcast(intent);
					}

					@Override
					public void onSuccess(File t) {
						String filepath = t.getAbsolutePath().toString();
						if (!TextUtils.isEmpty(filepath)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse("file://" + filepath),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

					}
				});
	}

	/**
	 * Only way 1 is throttled. Frequency "0" prompts every launch, "1" every 12 hours, "2" every 2
	 * days, "3" every 3 days, and any other value every 12 hours. A stored 0 always passes. For
	 * example, with "2" and a last prompt 30 hours ago, 108,000,000 ms is not above 172,800,000,
	 * so there is no prompt.
	 */
	private boolean isUpdate(AppInfo info) {
		boolean bl = false;
		if (info != null) {
			int way = info.getUpdateWay();
			boolean isfrequency = true;
			String fre = info.getUpdateFrequency();
			if (way == 1) {
				long oldtime = EyuPreference.I().getLong("frequency", 0);
				if (fre.equals("0")) {
					isfrequency = true;
				} else if (fre.equals("1")) {
					if (oldtime == 0
							|| (System.currentTimeMillis() - oldtime) > (12 * 60 * 60 * 1000)) {
						isfrequency = true;
					} else {
						isfrequency = false;
					}
				} else if (fre.equals("2")) {
					if (oldtime == 0
							|| (System.currentTimeMillis() - oldtime) > (2 * 24 * 60 * 60 * 1000)) {
						isfrequency = true;
					} else {
						isfrequency = false;
					}
				} else if (fre.equals("3")) {
					if (oldtime == 0
							|| (System.currentTimeMillis() - oldtime) > (3 * 24 * 60 * 60 * 1000)) {
						isfrequency = true;
					} else {
						isfrequency = false;
					}
				} else {
					if (oldtime == 0
							|| (System.currentTimeMillis() - oldtime) > (12 * 60 * 60 * 1000)) {
						isfrequency = true;
					} else {
						isfrequency = false;
					}
				}
				// The timestamp is written whenever the throttle passes, before isNeedUpdate is
				// checked.
				if (isfrequency) {
					EyuPreference.I().putLong("frequency", System.currentTimeMillis());
				}
			} else {
				isfrequency = true;
				// Other ways reset the stamp to 0, so a later switch to way 1 can prompt right
				// away.
				EyuPreference.I().putLong("frequency", 0);
			}
			if (isNeedUpdate(info) && isfrequency) {
				bl = true;
			} else {
				bl = false;
			}
		}
		return bl;
	}

	private boolean isNeedUpdate(AppInfo info) {
		boolean bl = false;
		if (info != null) {
			String url = info.getDownUrl();

			// The download URL must be an absolute http or https address. For example, server 17,
			// local 16 and an https URL give true, while an empty URL gives false at any version.
			boolean isfinish = !TextUtils.isEmpty(url)
					&& (url.startsWith("http://") || url.startsWith("https://"));
			int localVersion = EduTools.getVersionCode(LaunchActivity.this);
			int serverVersion = info.getVersioncode();
			if (serverVersion > localVersion && isfinish) {
				bl = true;
			} else {
				bl = false;
			}
		}
		return bl;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng session is tracked in matching onResume and onPause calls.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.cylalix.app.eyu.service.download")) {
				// The long byte counts are cast to int, and the percentage is current*100/count.
				// For example, 512000 of 2048000 gives 25.
				int count = (int) intent.getLongExtra("count", 0);
				int current = (int) intent.getLongExtra("current", 0);
				if (numberProgressBar != null) {
					numberProgressBar.setProgress(current * 100 / count);
					size.setText(formatFileSize(current) + "/"
							+ formatFileSize(count));
				}

			}

		}

		/**
		 * Uses binary units at 1024, 1048576 and 1073741824 bytes with the pattern "#.00". For
		 * example, 1536 gives "1.50KB", 2048000 gives "1.95MB" and 0 gives ".00B".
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
