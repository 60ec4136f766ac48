/*
 * Downloads an APK through the system DownloadManager and opens the installer when it finishes.
 * onStartCommand derives the local target path from the AppInfo's download URL. It then installs a
 * finished file, reports a running download, or deletes a stale file and enqueues a new request.
 * The receiver registered in onCreate matches completion broadcasts against the stored downloadId
 * and target. installAPK stops the service after handing the file to the installer.
 */
package net.cylalix.app.eyu.ui;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;

import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * @description 文件(APK)下载类
 */
public class DownloadService extends Service {

	// 下载的ID
	private long downloadId = -1;
	private String target = "";
	private BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The default of -2 differs from the initial downloadId of -1, so a broadcast
				// without an id never matches before anything is enqueued.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
				if (downloadId == id && new File(target).exists()) {
					installAPK();
				}
			}

		};
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			AppInfo info = (AppInfo) intent.getSerializableExtra(AppInfo.class.getSimpleName());
			if (info != null) {
				String downurl = info.getDownUrl();
				// The file name keeps its leading slash: a URL ending in "/app.apk" gives the
				// storage directory path followed by "/app.apk".
				target = LocalFileControl.getInstance(DownloadService.this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
				DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				// An existing file is installed only if DownloadManager lists it as successful; if
				// it is neither running nor successful it is treated as partial and replaced.
				if (new File(target).exists()) {
					if (isDownloading()) {
						Log.d("DownloadService", "Download is running");
						Toast.makeText(this, "正在下载过程中，请稍后！", Toast.LENGTH_SHORT).show();
						return super.onStartCommand(intent, flags, startId);
					} else if (isDownloadSuccuss()) {
						installAPK();
						return super.onStartCommand(intent, flags, startId);
					} else {
						// 删除该文件
						new File(target).delete();
						startDownload(info, dm);
					}
				} else {
					startDownload(info, dm);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload(AppInfo info, DownloadManager dm) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getDownUrl()));
		request.setDestinationUri(Uri.fromFile(new File(target)));
		downloadId = dm.enqueue(request);
	}

	private void installAPK() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
		// NEW_TASK is needed because a Service has no activity task to start the installer in.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		stopSelf();
	}

	private boolean isDownloading() {
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cur = manager.query(query);
		boolean downloading = false;
		if (cur != null) {
			// Rows are matched by local file name against target, so a download is found only when
			// its destination equals the path built in onStartCommand.
			int titleIdx = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			while (cur.moveToNext()) {
				String title = cur.getString(titleIdx);
				if (target.equals(title)) {
					downloading = true;
				}
			}
			cur.close();
		}
		return downloading;
	}

	private boolean isDownloadSuccuss() {
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = manager.query(query);
		boolean successed = false;
		if (cur != null) {
			int titleIdx = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			while (cur.moveToNext()) {
				String title = cur.getString(titleIdx);
				if (target.equals(title)) {
					successed = true;
				}
			}
			cur.close();
		}
		return successed;
	}
}
