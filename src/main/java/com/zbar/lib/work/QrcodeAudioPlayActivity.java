/*
 * Plays back a finished recording and submits it in two chained requests. onCreate reads the
 * extras and prepares a MediaPlayer on the file. The play button toggles start and pause, and the
 * upload button pauses playback before calling uploadAudio. uploadAudio sends the file, and
 * commitAnswer runs only when the reply yields a non-empty resource id; it sends that id with the
 * scanned question's lesson, page, question and class fields. Both request failures and an empty
 * id end in uploadFailed, which re-enables the upload button so the user can retry; the player
 * belongs to the activity and is released in onDestroy.
 */
package com.zbar.lib.work;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.CommintQrcodeResoureManager;
import net.cylalix.app.eyu.manager.CommintQrcodeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;

/**
 * 扫码作业的录音回放和提交：extra "filePath"（录音文件）、"MP3Duration"（秒）、"QrcodeWork"（扫到的作业）、
 * "UserId"（没有时用当前用户）。上传先传文件（UPLOAD_PIC_BY_SCAN_QRCODE，回复里的 resourceId），
 * 再以它作为音频答案交给这道题（UPLOAD_MY_QRCODE_ANSWER）；成功以 RESULT_OK 关闭，录音页随之关闭。
 */
public class QrcodeAudioPlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * An empty value makes uploadAudio return without sending anything.
	 */
	private String mFilePath;
	/**
	 * Whose answer this is; when the extra is missing or empty, onCreate falls back to the stored
	 * person id.
	 */
	private String mUserId;
	private QrcodeWork mQrcodeWork;
	private MediaPlayer mMediaPlayer;
	private Button mPlayBtn;
	private Button mUploadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_audio_play);
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra("filePath");
		mUserId = intent.getStringExtra("UserId");
		mQrcodeWork = (QrcodeWork) intent.getSerializableExtra("QrcodeWork");
		// Used only for the time label; 0 when the extra is absent.
		int duration = intent.getIntExtra("MP3Duration", 0);
		if (TextUtils.isEmpty(mUserId)) {
			mUserId = EyuPreference.I().getPersonId();
		}

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("录音");
		TextView timeTv = (TextView) findViewById(R.id.tv_time);
		// Minutes and seconds, zero-padded: 125 seconds gives 02:05, and 0 gives 00:00.
		timeTv.setText(String.format("%02d:%02d", duration / 60, duration % 60));
		mPlayBtn = (Button) findViewById(R.id.btn_play);
		mPlayBtn.setOnClickListener(this);
		mUploadBtn = (Button) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
		initMediaPlayer();
	}

	/**
	 * Prepares synchronously, so the first play tap can call start directly. If setDataSource or
	 * prepare throws, the error is only logged and the unprepared player stays in the field.
	 */
	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mFilePath);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Resets the label when playback reaches the end, so the next tap starts again from the
		// beginning.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayBtn.setText("播放");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled after release so the player is never released twice through this field.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_play:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mPlayBtn.setText("播放");
			} else {
				mMediaPlayer.start();
				mPlayBtn.setText("暂停");
			}
			break;
		case R.id.btn_upload:
			// Checked before the player is touched, so a tap while offline leaves playback
			// running.
			if (!NetWorkUtil.isAvailable(this)) {
				Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
				return;
			}
			// Pausing first keeps the label in step with the player while the upload dialog is up.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mPlayBtn.setText("播放");
			}
			uploadAudio();
			break;
		default:
			break;
		}
	}

	private void uploadAudio() {
		// Without a file or a question it returns silently and leaves the button enabled.
		if (TextUtils.isEmpty(mFilePath) || mQrcodeWork == null) {
			return;
		}
		// Stays disabled until success or uploadFailed, so repeated taps cannot start a second
		// upload at the same time.
		mUploadBtn.setEnabled(false);
		showDialog("正在上传");
		new CommintQrcodeResoureManager().upload(new File(mFilePath), mUserId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The resource id parsed from the upload reply becomes the file id of the audio
				// answer.
				String audioFid = WorkUtil.getResourceId(responseInfo.result);
				if (TextUtils.isEmpty(audioFid)) {
					uploadFailed();
				} else {
					commitAnswer(audioFid);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				uploadFailed();
			}
		});
	}

	private void commitAnswer(String audioFid) {
		// The cached user supplies the name; the platform code is stored per account under
		// "<account>_platformCode" and defaults to an empty string.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
		new CommintQrcodeWorkManager().uploadAudioWork(mUserId, user.getName(), platformCode,
				mQrcodeWork.getLessonId(), mQrcodeWork.getPageId(), mQrcodeWork.getQueId(),
				mQrcodeWork.getClassId(), mQrcodeWork.getClassName(), audioFid, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						Toast.makeText(QrcodeAudioPlayActivity.this, "音频文件上传成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the caller that the answer was accepted.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						uploadFailed();
					}
				});
	}

	/**
	 * Shared by both request failures and the empty-id case: it closes the dialog and restores the
	 * button for a retry.
	 */
	private void uploadFailed() {
		dismissdialog();
		mUploadBtn.setEnabled(true);
		Toast.makeText(this, "音频文件上传失败", Toast.LENGTH_SHORT).show();
	}
}
