/*
 * Previews a recorded video on a SurfaceView and uploads it in one of two modes, chosen by the
 * intent action. launchToPublish and launchToCommit build the intent and start this screen for a
 * result with request codes 100 and 101. The MediaPlayer exists only while the surface does:
 * surfaceCreated prepares it on the holder and surfaceDestroyed releases it, which is why play and
 * upload check it for null. upload sends the file through the manager's upload or commit. Both
 * modes share one callback, which posts a Bundle on the default EventBus once a resource id is
 * found; the Bundle's keys depend on the mode.
 */
package com.zbar.lib.work;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.CommintQrcodeResoureManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.HomeworkCreateActivity;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;

/**
 * 扫码作业录好的视频：预览后上传。发布模式（PUBLISH_HOMEWORK）经 UPLOAD_PIC_BY_SCAN_QRCODE 上传，
 * 提交模式（COMMIT_HOMEWORK）连同作业 id 提交（COMMIT_HOMEWORK）；成功后像 VideoUploadActivity 一样
 * 在 EventBus 上发出结果，并以 RESULT_OK 关闭，录制页随之关闭。
 */
public class QrcodeVideoUploadActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback {

	private String mVideoPath;
	private String mUserId;
	private String mHwId;
	/**
	 * True only for the action COMMIT_HOMEWORK; any other action, including none, is treated as
	 * publish.
	 */
	private boolean mCommit;
	private TextView mUploadBtn;
	private ImageView mThumb;
	private MediaPlayer mMediaPlayer;

	public static void launchToPublish(FragmentActivity context, String filePath, String userId) {
		Intent intent = new Intent(context, QrcodeVideoUploadActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("OutputFilePath", filePath);
		intent.putExtra("UserId", userId);
		context.startActivityForResult(intent, 100);
	}

	public static void launchToCommit(FragmentActivity context, String filePath, String userId, String hwId) {
		Intent intent = new Intent(context, QrcodeVideoUploadActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("OutputFilePath", filePath);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivityForResult(intent, 101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_upload);
		Intent intent = getIntent();
		mVideoPath = intent.getStringExtra("OutputFilePath");
		mUserId = intent.getStringExtra("UserId");
		// Null in publish mode, where it is never read.
		mHwId = intent.getStringExtra("HwId");
		mCommit = "COMMIT_HOMEWORK".equals(intent.getAction());
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_play).setOnClickListener(this);
		mUploadBtn = (TextView) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
		mThumb = (ImageView) findViewById(R.id.img_thumb);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// 放弃这段录像
			if (!TextUtils.isEmpty(mVideoPath)) {
				// The boolean result of delete is ignored, so a failed delete still closes the
				// screen.
				new File(mVideoPath).delete();
			}
			finish();
			break;
		case R.id.btn_play:
			// The thumbnail is hidden on the first tap and stays hidden even when there is no
			// player.
			mThumb.setVisibility(View.GONE);
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
				}
			}
			break;
		case R.id.btn_upload:
			// Checked before upload, so the button stays enabled while offline.
			if (!NetWorkUtil.isAvailable(this)) {
				Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
				return;
			}
			upload();
			break;
		default:
			break;
		}
	}

	private void upload() {
		// An empty path returns before the button is disabled, so no dialog appears.
		if (TextUtils.isEmpty(mVideoPath)) {
			return;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mUploadBtn.setEnabled(false);
		showDialog("正在上传");
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissdialog();
				// Re-enabled before the id is checked, so an empty id leaves the screen ready for
				// another try.
				mUploadBtn.setEnabled(true);
				String resId = WorkUtil.getResourceId(responseInfo.result);
				if (TextUtils.isEmpty(resId)) {
					Toast.makeText(QrcodeVideoUploadActivity.this, "视频文件上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bundle = new Bundle();
				// Commit mode posts SubmitSuccess and ResId. Publish mode posts the upload status,
				// extra_type 3, the local path and the id under work_video. Subscribers read these
				// keys, so renaming one breaks its receiver.
				if (mCommit) {
					bundle.putBoolean("SubmitSuccess", true);
					bundle.putString("ResId", resId);
				} else {
					bundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
					bundle.putInt("extra_type", 3);
					bundle.putString("path", mVideoPath);
					bundle.putString("work_video", resId);
				}
				EventBus.getDefault().post(bundle);
				Toast.makeText(QrcodeVideoUploadActivity.this, "视频文件上传成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissdialog();
				mUploadBtn.setEnabled(true);
				Toast.makeText(QrcodeVideoUploadActivity.this, "视频文件上传失败", Toast.LENGTH_SHORT).show();
			}
		};
		CommintQrcodeResoureManager manager = new CommintQrcodeResoureManager();
		File file = new File(mVideoPath);
		if (mCommit) {
			manager.commit(file, mUserId, mHwId, callBack);
		} else {
			manager.upload(file, mUserId, callBack);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without a path no player is created, so play does nothing and onDestroy has nothing to
		// release.
		if (TextUtils.isEmpty(mVideoPath)) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mVideoPath);
			// The display is set before prepare so that frames render onto this surface.
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Released because the surface it drew to is gone; a later surfaceCreated builds a fresh
		// player, which starts from the beginning.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
