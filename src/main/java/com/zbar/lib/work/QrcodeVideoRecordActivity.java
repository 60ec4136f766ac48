/*
 * Records portrait video from the camera into an .mp4 file and hands the file to
 * QrcodeVideoUploadActivity for either publishing or committing work. The recorder and camera are
 * opened and prepared when the preview surface is created and released when it is destroyed. The
 * record button starts recording, then stops it once at least 1.5 s have passed, releases the
 * camera and launches the upload screen according to the intent action. Cancel deletes the output
 * file and closes the screen.
 */
package com.zbar.lib.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class QrcodeVideoRecordActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Null when prepare failed or after release; the record button does nothing while it is null.
	 */
	private MediaRecorder recorder;
	private SurfaceView surfaceview;
	private Camera camera;
	private Chronometer chronometer;// 计时器
	private TextView btnCancel;
	private ImageView btnRecord;
	/**
	 * Guards recorder.stop, since MediaRecorder may only be stopped after it has been started.
	 */
	private boolean isRecording = false;
	/**
	 * Stays empty until surfaceCreated names the file; Cancel and the upload launch both check it.
	 */
	private String outputFilePath = "";
	private String mUserId;
	private String mHwId;
	private String mAction;

	public static void launchToPublish(Context context, String userId) {
		Intent intent = new Intent(context, QrcodeVideoRecordActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}

	public static void launchToCommit(Context context, String userId,
			String hwId) {
		Intent intent = new Intent(context, QrcodeVideoRecordActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, closes this screen.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_record);
		initData();
		initUI();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			mUserId = intent.getStringExtra("UserId");
			mHwId = intent.getStringExtra("HwId");
		}
	}

	private void initUI() {
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnRecord = (ImageView) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
		surfaceview = (SurfaceView) this.findViewById(R.id.surfaceview);
		surfaceview.getHolder().addCallback(this);
		surfaceview.getHolder().setKeepScreenOn(true);
		chronometer = (Chronometer) this.findViewById(R.id.chronometer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The file is deleted even if it was only partly written, and the recorder is released
			// before closing.
			if (!TextUtils.isEmpty(outputFilePath)) {
				File outFile = new File(outputFilePath);
				if (outFile.exists()) {
					outFile.delete();
				}
			}
			releseRecorce();
			finish();
			break;
		case R.id.btn_record:
			if (null != recorder) {
				if (isRecording) {
					// 录制不足1.5秒时不允许停止
					long timerValue = SystemClock.elapsedRealtime() - chronometer.getBase();
					if(timerValue < 1500) {
						return;
					}
					recorder.stop();
					isRecording = false;
					chronometer.stop();
					chronometer.setVisibility(View.GONE);
					// The camera is released once recording ends, and the file is then passed to
					// the upload screen.
					if (null != camera) {
						camera.release();
						camera = null;
					}
					launchVideoUploadActivity();
					btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
				} else {
					recorder.start();
					chronometer.setVisibility(View.VISIBLE);
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					isRecording = true;
					btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releseRecorce();
	}

	void releseRecorce() {
		// Called from Cancel, onDestroy and surfaceDestroyed, so it must cope with either object
		// already being null.
		chronometer.setVisibility(View.GONE);
		// Releases whichever of recorder and camera is held. recorder.stop is called only while
		// recording.
		if (null != recorder) {
			if (isRecording) {
				recorder.stop();
				chronometer.stop();
				isRecording = false;
			}
			recorder.release();
			recorder = null;
		}
		if (null != camera) {
			camera.stopPreview();
			camera.release();
			camera = null;

		}
	}

	private void launchVideoUploadActivity() {
		// Nothing is launched if no file was named or none was written.
		if (TextUtils.isEmpty(outputFilePath)) {
			return;
		}
		File outFile = new File(outputFilePath);
		if (!outFile.exists()) {
			return;
		}
		// A null or unknown action launches nothing.
		if (mAction != null) {
			if (mAction.equals("PUBLISH_HOMEWORK")) {
				QrcodeVideoUploadActivity.launchToPublish(this, outputFilePath, mUserId);
			} else if (mAction.equals("COMMIT_HOMEWORK")) {
				QrcodeVideoUploadActivity.launchToCommit(this, outputFilePath, mUserId,
						mHwId);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@SuppressLint("InlinedApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		recorder = new MediaRecorder();
		recorder.reset();
		// Opens the default camera and turns the preview 90 degrees for portrait; the orientation
		// hint below tags the file the same way.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		// Continuous video focus is preferred, then auto focus; otherwise the camera's default
		// mode is kept.
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		try {
			camera.setPreviewDisplay(holder); // 通过SurfaceView显示取景画面
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// The camera must be unlocked before MediaRecorder can use it through setCamera.
		camera.unlock();
		recorder.setCamera(camera);
		recorder.setPreviewDisplay(holder.getSurface());
		// MediaRecorder requires this order: sources first, then output format, then encoders,
		// size and bit rate, then the output file and prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setVideoSize(640, 480);
		// 512 * 1024 = 524288 bits per second.
		recorder.setVideoEncodingBitRate(512 * 1024);
		recorder.setOrientationHint(90);

		// The file is named from the current date string under the app's video folder.
		outputFilePath = LocalFileControl
				.getInstance(QrcodeVideoRecordActivity.this).getVideoPath()
				+ "/" + DateUtil.getCurDateString2() + ".mp4";
		recorder.setOutputFile(outputFilePath);

		// If prepare fails, the recorder is released and nulled so record presses are ignored; the
		// camera stays open until releseRecorce runs.
		try {
			recorder.prepare();// 准备录制
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder and camera are released here; surfaceCreated opens them again.
		releseRecorce();
		isRecording = false;
	}
}
