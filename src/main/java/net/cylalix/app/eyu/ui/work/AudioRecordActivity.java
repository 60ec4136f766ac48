/*
 * Records microphone audio to an MP3 file and hands the result to AudioPlayActivity for the
 * publish, commit or guidance-commit flow named by the launching intent's action. The record
 * button steps through start, pause and resume, driven by isFirstFlag and isRecording, while a
 * Chronometer shows the elapsed time. Finishing, from the finish button or when the screen turns
 * off, stops the clock and saves the displayed seconds. It then stops the recorder and measures
 * the file with MediaPlayer. Only recordings longer than one second go on; shorter ones are
 * deleted. A RESULT_OK from the next screen closes this one, and pressing back mid-recording goes
 * through a save dialog.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.audio.ScreenListener;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AudioRecordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * True before the first start and again after setAudioFinish; a record press in that state
	 * calls recordStart instead of pause or resume.
	 */
	private boolean isFirstFlag = true;
	private boolean isRecording = false;
	/**
	 * Set by the save dialog or the recorder's ban callback so that recordStop skips the duration
	 * check and does not open the next screen.
	 */
	private boolean isCustomFinished = false;
	/**
	 * Set once a recording is finished, letting back leave without the save dialog.
	 */
	private boolean isSaveFlag = false;
	/**
	 * Cleared only by the ban callback, which suppresses the too-short toast on that path.
	 */
	private boolean isShowTag = true;
	/**
	 * Whole seconds parsed from the chronometer text at finish and passed on as the MP3Duration
	 * extra.
	 */
	private int MP3Duration = 0;
	private TextView text_status;
	private Chronometer chronometer;

	private ImageButton leftBtn;
	private Button recordBtn;
	private Button finishBtn;

	private File mp3File;
	private MP3Recorder mRecorder;
	private MediaPlayer mediaPlayer;
	private String fileName;

	private String action;
	private String mUserId;

	private ScreenListener mScreenListener;

	private String HwId;

	/**
	 * Starts the recorder in publish mode; the action string chooses the branch taken later in
	 * ToNextActivity.
	 */
	public static void launchToPublish(Context context, String userId) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}
	/**
	 * Starts the recorder in commit mode and also carries the homework id through to the play
	 * screen.
	 */
	public static void launchToCommit(Context context , String userId ,String hwId ) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);
		initData();
		initUI();
		intiMp3();
	}
	private void intiMp3() {
		// The name is built once here, so each recordStart during this activity's life writes to
		// this same path.
		fileName = FileUtil.getAudioFilePath() + File.separator + DateUtil.getCurDateString2() + ".mp3";
	}
	private void initUI() {
		
		text_status = (TextView) findViewById(R.id.text_status);
		chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(this);
		mScreenListener = new ScreenListener(this);
		
		// Turning the screen off ends the recording the same way the finish button does.
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				setAudioFinish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("UserId");
			HwId = intent.getStringExtra("HwId");
			action = intent.getAction();
		}
	}
	
	private void recordStart() {
		// The flags change before the file and recorder exist, so from here on back goes through
		// the save dialog and the record button pauses or resumes.
		isRecording = true;
		text_status.setText(R.string.mic_recording);
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		isFirstFlag = false;
		finishBtn.setBackgroundResource(R.drawable.audio_finish_selector);
		finishBtn.setTextColor(Color.parseColor("#f3f3f3"));
		
		mp3File = new File(fileName);
		try {
			mp3File.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			ToastUtil.showLongToast(this, "创建录音文件失败,请检查存储卡是否挂载");
			finish();
		}
		mRecorder = new MP3Recorder(mp3File);
		
		// Called by the recorder when it reports no usable input; marking the run as
		// custom-finished keeps recordStop from forwarding the file or warning about its length.
		mRecorder.setOmp3RecoderListener(new MP3Recorder.OnMp3RecoderListener() {

			@Override
			public void onRecordBaned() {
				isCustomFinished = true;
				isShowTag = false;
				ToastUtil.showLongToast(AudioRecordActivity.this, R.string.mic_no_volume);
				finish();
			}
		});
		try {
			mRecorder.start();
			// The clock is reset only after the recorder has started, so a failed start leaves it
			// untouched.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
			finish();
		}
	}

	private void recordStop() {
		if (mRecorder != null) {
			mRecorder.stop();
		}
		dismissdialog();
		if (!isCustomFinished) {
			// Example: a 0.8 s file returns 800, which is not above 1000, so the file is deleted;
			// a 1.2 s file returns 1200 and goes to the next screen.
			if (getAudioDuration(fileName) > 1000) {
				ToNextActivity();
			} else {
				File mf = new File(fileName);
				if(mf != null){
					mf.delete();
				}
				
				if (isShowTag) {
					ToastUtil.showToast(AudioRecordActivity.this, R.string.mic_time_short);
				}
			}
		}
	}

	// 暂停
	void RecoderPause() {
		// Before the first start mRecorder is null and nothing happens, which matters because
		// onPause calls this on every pause.
		if (mRecorder != null) {
			chronometer.stop();
			mRecorder.setPause(true);
			isRecording = false;
			text_status.setText(R.string.mic_record_pause);
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			mRecorder.setPause(true);
		}
	}

	// 继续录音
	void RecoderGoOn() {
		if (mRecorder != null) {
			isRecording = true;
			mRecorder.setPause(false);
			// Resets the base from the frozen display so paused time is not counted: a display of
			// 00:45 gives a base 45000 ms before now.
			chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString()));
			chronometer.start();
			text_status.setText(R.string.mic_recording);
			recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
			mRecorder.setPause(false);
		}
	}
	
	/**
	 * Reads the duration in milliseconds of the file at fileName. The previous player is released
	 * first, and the new one is kept in a field until onDestroy; errors from setDataSource or
	 * prepare are only printed.
	 */
	@TargetApi(10)
	private long getAudioDuration(String path){
	    if (mediaPlayer != null) {
	        mediaPlayer.release();
	    }
	    mediaPlayer = new MediaPlayer();  
	      try {
	       mediaPlayer.setDataSource(fileName);  
	    } catch (IllegalArgumentException e) {  
	       e.printStackTrace();  
	    } catch (SecurityException e) {  
	       e.printStackTrace();  
	    } catch (IllegalStateException e) {  
	       e.printStackTrace();  
	    } catch (IOException e) {  
	       e.printStackTrace();  
	    }  
	      try {  
	       mediaPlayer.prepare();  
	    } catch (IllegalStateException e) {  
	       e.printStackTrace();  
	    } catch (IOException e) {  
	       e.printStackTrace();  
	    }  
	      
	    return mediaPlayer.getDuration();
	}
	 
	/**
	 * Any request that returns RESULT_OK closes the recorder, so a completed play screen returns
	 * the user past this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		RecoderPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mScreenListener != null){
			mScreenListener.unregisterListener();
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// isFirstFlag is true both before anything is recorded and after a finish, so either case
		// exits directly.
		if (isFirstFlag) {
			finish();
		} else {
			if(isSaveFlag){
				finish();
			}else{
				showSaveDialog();
			}
		}
	}

	/**
	 * Pauses an active recording, then shows a dialog the user cannot cancel; both choices stop
	 * the recorder and close the activity. isCustomFinished is set first so a later recordStop
	 * does not forward the file.
	 */
	private void showSaveDialog() {
		isCustomFinished = true;
		if (isRecording && mRecorder != null) {
			text_status.setText(R.string.mic_record_pause);
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			mRecorder.setPause(true);
			isRecording = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.mic_save_tip);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mRecorder.stop();
				finish();
			}
		});
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mRecorder.stop();
				finish();
			}
		});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
	}

	/**
	 * Turns "mm:ss" or "hh:mm:ss" chronometer text into a base from which the clock continues at
	 * that value: "01:30" gives 90000 ms, so the result is now minus 90000. Any other format
	 * counts as 0 ms and restarts the clock at zero.
	 */
	protected long convertStrTimeToLong(String strTime) {
		String timeArry[] = strTime.split(":");
		long longTime = 0;
		if (timeArry.length == 2) {// 97:33
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
		} else if (timeArry.length == 3) {// 01:56:53
			longTime =  Integer.parseInt(timeArry[0]) * 1000 * 60 * 60
	                + Integer.parseInt(timeArry[1]) * 1000 * 60
	                + Integer.parseInt(timeArry[2]) * 1000;;
		}
		return SystemClock.elapsedRealtime() - longTime;
	}
	
	/**
	 * Same parsing, in whole seconds: "01:56:53" gives 3600 + 3360 + 53 = 7013.
	 */
	protected int convertStrTimeToSeconds(String strTime) {
		String timeArry[] = strTime.split(":");
		int longTime = 0;
		if (timeArry.length == 2) {// 97:33
			longTime = Integer.parseInt(timeArry[0]) * 60 + Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) {// 01:56:53
			longTime =  Integer.parseInt(timeArry[0]) * 60 * 60
	                + Integer.parseInt(timeArry[1]) * 60
	                + Integer.parseInt(timeArry[2]);
		}
		return longTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.recordBtn:
			// The first press starts recording; later presses toggle between pause and resume.
			if (isFirstFlag) {
				recordStart();
			} else {
				if (isRecording) {
					RecoderPause();
				} else {
					RecoderGoOn();
				}
			}
			break;

		case R.id.finishBtn:
			setAudioFinish();
			break;

		default:
			break;
		}
	}
	/**
	 * Shows a toast when nothing has been started; otherwise resets the controls to the start
	 * state and ends the recording.
	 */
	void setAudioFinish(){
		if(isFirstFlag){
			ToastUtil.showToast(AudioRecordActivity.this, R.string.mic_no_record);
		}else{
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			isRecording = false;
			isFirstFlag = true;
			isSaveFlag = true;
			// MP3Duration must be read before recordStop, because recordStop may call
			// ToNextActivity, which puts it into the intent.
			if (chronometer != null) {
				chronometer.stop();
				//记录时间
				MP3Duration = convertStrTimeToSeconds(chronometer.getText().toString());
			}
			text_status.setText(R.string.mic_record);
			finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
			finishBtn.setTextColor(Color.parseColor("#7ed3be"));
			showDialog(R.string.mic_tip);
			recordStop();
		}
	}
	private void ToNextActivity() {
		
		// action comes from the launching intent. GUIDANCE_COMMIT_HOMEWORK is not set by either
		// launcher here, and that branch copies UserName and Pid from the launching intent. All
		// branches use request code 120.
		if (action.equals("PUBLISH_HOMEWORK")) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("PUBLISH_HOMEWORK");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			//传递音频时长
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		} else if (action.equals("COMMIT_HOMEWORK")) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("COMMIT_HOMEWORK");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("HwId", HwId);
			intent.putExtra("filePath", fileName);
			//传递音频时长
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		} else if (action.equals("GUIDANCE_COMMIT_HOMEWORK")) {
			Intent i = getIntent();
			if (i != null) {
				Intent intent = new Intent(this, AudioPlayActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("UserName", i.getStringExtra("UserName"));
				intent.putExtra("Pid", i.getStringExtra("Pid"));
				intent.putExtra("filePath", fileName);
				//传递音频时长
				intent.putExtra("MP3Duration", MP3Duration);
				startActivityForResult(intent, 120);
			}
		}
	}

}
