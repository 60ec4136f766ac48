/*
 * Records microphone audio to an .mp3 file through AudioRecordingThread and, for the
 * COMMIT_HOMEWORK action, passes the finished file to QrcodeAudioPlayActivity. One button starts a
 * session and then toggles pause and resume, while the Chronometer shows elapsed time that
 * excludes pauses. setAudioFinish is reached from the Finish button, onPause and screen-off; it
 * reads the shown time into MP3Duration, shows a waiting dialog and stops the thread. The thread's
 * onAudioFinished callback then closes that dialog, measures the file and either opens the play
 * screen or deletes a file of one second or less. The boolean flags carry the state between these
 * callbacks, and an OK result from the play screen is passed back before this screen closes.
 */
package com.zbar.lib.work;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;

import java.io.File;

import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.audio.ScreenListener;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class QrcodeAudioRecordActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton leftBtn;
	private Button recordBtn;
	private Button finishBtn;
	private TextView text_status;
	private Chronometer chronometer;//计时器
	/**
	 * Rebuilt on every start, so onAudioFinished always measures, forwards or deletes the current
	 * session's file.
	 */
	private String fileName = null;
	/**
	 * True while no session is active; the first record press clears it and setAudioFinish sets it
	 * again, and it decides what the record button, back press and onPause do.
	 */
	private boolean isFirstFlag = true;
	private boolean isRecording = false;
	/**
	 * Once true, onAudioFinished skips its length check and navigation; nothing in this class sets
	 * it back to false.
	 */
	private boolean isCustomFinished = false;
	
	/**
	 * Cleared only by onAudioBaned, so the too-short toast does not follow the no-volume toast.
	 */
	private boolean isShowTag = true;
	/**
	 * Set by setAudioFinish so a later back press closes at once instead of asking to save.
	 */
	private boolean isSaveFlag = false;
	private AudioRecordingThread recordingThread;
	private String mUserId;
	private String HwId;
	QrcodeWork mQrcodeWork;
	ScreenListener mScreenListener;
	/**
	 * onAudioFinished calls equals on this, so the screen must be started with an action, as both
	 * launch helpers do.
	 */
	private String action;
	/**
	 * Publishing passes no HwId or QrcodeWork, so those fields stay null in this mode.
	 */
	public static void launchToPublish(Context context, String userId) {
		Intent intent = new Intent(context, QrcodeAudioRecordActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}
	
	public static void launchToCommit(Context context, String userId, String hwId, QrcodeWork mQrcodeWork) {
		Intent intent = new Intent(context, QrcodeAudioRecordActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		intent.putExtra("QrcodeWork", mQrcodeWork);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);
		initData();
		initUI();
		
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

		// Registered here and unregistered in onDestroy; a screen-off event ends the recording the
		// same way Finish does.
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				Log.e("onUserPresent", "onUserPresent");
			}

			@Override
			public void onScreenOn() {
				Log.e("onScreenOn", "onScreenOn");
			}

			@Override
			public void onScreenOff() {
				Log.e("onScreenOff", "onScreenOff");
				// If no session is active this shows the no-recording toast instead.
				setAudioFinish();
			}
		});
	}
	
	
    private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("UserId");
			HwId = intent.getStringExtra("HwId");
			mQrcodeWork = (QrcodeWork) intent
					.getSerializableExtra("QrcodeWork");
			action = intent.getAction();
		}
	}
	
    private void recordStart(){
    	startRecording();
    }
    
    private void recordStop(){
    	stopRecording();
    }
    
    private void startRecording() {
    	// The name comes from the current date string under the audio folder, with an .mp3 ending.
    	fileName = FileUtil.getAudioFilePath() + File.separator + DateUtil.getCurDateString2() + ".mp3";
    	recordingThread = new AudioRecordingThread(fileName, new AudioRecordingHandler() {
			@Override
			public void onFftDataCapture(byte[] bytes) {
				System.out.println("bytes ="+bytes.length);
			}

			@Override
			public void onRecordSuccess() {
					
			}

			@Override
			public void onRecordingError() {
				// Error callbacks post the stop to the main thread, where every other read and
				// write of recordingThread happens.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recordStop();
					}
				});
			}

			@Override
			public void onRecordSaveError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recordStop();
					}
				});
			}
		});
    	recordingThread.setAudioListener(new AudioRecordingThread.AudioListener() {
			@Override
			public void onAudioFinished() {
				// Closes the waiting dialog that setAudioFinish opened before stopping the thread.
				dismissdialog();
				if (!isCustomFinished) {
					// The length comes from the file's metadata in milliseconds: 1500 goes on,
					// while 800 or 1000 deletes the file. The play screen still receives
					// MP3Duration, the seconds read from the chronometer.
					if (getAudioDuration(fileName) > 1000) {
						// Only the commit flow continues, with request code 120; a long enough
						// publish recording is kept but nothing is opened.
						if(!action.equals("PUBLISH_HOMEWORK")){
							if(action.equals("COMMIT_HOMEWORK")){
								Intent intent = new Intent(QrcodeAudioRecordActivity.this, QrcodeAudioPlayActivity.class);
								intent.setAction("COMMIT_HOMEWORK");
								intent.putExtra("UserId", mUserId);
								intent.putExtra("QrcodeWork", mQrcodeWork);
								intent.putExtra("filePath", fileName);
								intent.putExtra("MP3Duration", MP3Duration);
								startActivityForResult(intent, 120);
							}
						}
					} else {
						File mf = new File(fileName);
						if (null != mf)
							mf.delete();
						if(isShowTag){
							ToastUtil.showToast(QrcodeAudioRecordActivity.this, R.string.mic_time_short);
						}
						
					}
				}
			}

			@Override
			public void onAudioStarted() {
				isRecording = true;
				// Rebasing to now makes the chronometer start from zero when the thread reports it
				// has begun.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
			}

			@Override
			public void onAudioBaned() {
				// Both flags are set before finish so the onAudioFinished that follows neither
				// navigates nor shows the short toast.
				isCustomFinished = true;
				isShowTag = false;
				ToastUtil.showLongToast(QrcodeAudioRecordActivity.this, R.string.mic_no_volume);
				finish();
			}
			
		});
    	recordingThread.start();
    }
    
    // 使用MediaMetadataRetriever获取音频文件的长度，单位为毫秒
 	// 注意：该方法需要API 10及以上(即：android2.3.3及以上的版本)
 	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
 	long getAudioDuration(String fileName) {
 		String dur = ""; 
 		MediaMetadataRetriever retr = new MediaMetadataRetriever();

 		try {
 			retr.setDataSource(fileName);
 			 dur = retr
 					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);	
 			// A value such as "2350" becomes 2350 ms; missing metadata becomes 0, which counts as
 			// too short.
 			return TextUtils.isEmpty(dur)?0:Long.parseLong(dur);
 		} finally {
 			try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
 		}
 	}
    
    private void stopRecording() {
    	// Nulling the thread makes later calls, such as the one in onDestroy after a finish, do
    	// nothing.
    	if (null != recordingThread) {
    		recordingThread.stopRecording();
    		recordingThread = null;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the play screen, whatever the request code, is passed on to this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Leaving the screen during a recording ends it as Finish does: the length is read and the
    	// screen is reset before the thread stops, which in turn triggers onAudioFinished and its
    	// length check.
    	if (!isFirstFlag) {
    		setAudioFinish();
    	}
    }

    @Override
	protected void onDestroy() {
		if (mScreenListener != null) {
			mScreenListener.unregisterListener();
		}
		recordStop();
		super.onDestroy();
	};
    
    @Override
  	public void onBackPressed() {
    	// With no session, or one already finished, back closes at once; a session in progress
    	// asks first.
    	if (isFirstFlag) {
    		finish();
    	} else {
    		if(isSaveFlag) {
    			finish();
    		} else {
    			showSaveDialog();
    		}
    	}
  	}
    
    private void showSaveDialog() {
    	// Set first so that the stop done by Save ends the thread without the length check or the
    	// play screen.
    	isCustomFinished = true;
    	if (isRecording && recordingThread != null) {
    		text_status.setText("录音暂停");
    		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
    		recordingThread.setStatus(true);
    		isRecording = false;
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage("是否保存当前录音?"); 
	
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {    
	        		finish();
	        }    
	    });  
	    builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {    
	        @Override  
	        public void onClick(DialogInterface dialog, int which) { 
	        	stopRecording();
	        	finish();
	        }    
	    });  
	    final AlertDialog mAlertDialog = builder.create();
	    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	    // The dialog cannot be dismissed without choosing; both choices close the screen, and
	    // Cancel leaves the stop to onDestroy.
	    mAlertDialog.setCancelable(false);
	    mAlertDialog.show();   
    }
    
    /*
	 * 
	 * Function:将字符串形式的时间转换为时间戳
	 * 
	 * Input:String形式的时间
	 * Output：long形式的时间
	 * 
	 * 
	 */
	protected long convertStrTimeToLong(String strTime) {
		// Turns "mm:ss" or "hh:mm:ss" into milliseconds and returns a chronometer base that shows
		// that time now: "01:30" gives 90000, so the base is now minus 90000. Any other shape
		// gives 0, which means now.
		String[] timeArry = strTime.split(":");
		long longTime = 0;
		if (timeArry.length == 2) {
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60
					+ Integer.parseInt(timeArry[1]) * 1000;
		} else if (timeArry.length == 3) {
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60
					+ Integer.parseInt(timeArry[1]) * 1000 * 60
					+ Integer.parseInt(timeArry[2]) * 1000;
		}
		return SystemClock.elapsedRealtime() - longTime;
	}

    @Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.recordBtn:
			// The first press starts a session; later presses pause or resume the same thread and
			// file.
			if (isFirstFlag) {
				recordStart();
				text_status.setText("正在录音");
	    		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
				isFirstFlag = false;
				
				finishBtn.setBackgroundResource(R.drawable.audio_finish_selector);
				finishBtn.setTextColor(Color.parseColor("#f3f3f3"));
			} else {
				if (isRecording) {
					setAudioPause();
				} else {
					setAudioGoOn();
				}
			}
			break;	
		case R.id.finishBtn:
			setAudioFinish();
			break;
		}
	}
    
    void setAudioPause(){
    	if (recordingThread != null) {
    		text_status.setText("录音暂停");
    		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
    		// setStatus(true) pauses the same thread, and setAudioGoOn resumes it with false.
    		recordingThread.setStatus(true);
    		isRecording = false;
    		chronometer.stop();
    	}
    }
    void setAudioGoOn(){
    	if(recordingThread != null) {
    		text_status.setText("正在录音");
    		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
    		recordingThread.setStatus(false);
    		isRecording = true;
    		
    		// The stopped chronometer still shows the time at pause, so rebasing from that text
    		// resumes the count there. For example "00:12" continues from 12 s, and the paused
    		// interval and any part of a second are dropped.
    		chronometer.setBase(convertStrTimeToLong(chronometer.getText()
					.toString()));
			chronometer.start();
    	}
    }
  
  
	/*
	 * 
	 * Function:将String形式的时间转换为秒数
	 * 
	 * Input:String形式的时间
	 * Output：Int形式的时间,单位:秒
	 * 
	 */
	protected int convertStrTimeToSeconds(String strTime) {
		// "01:05" gives 65 and "1:02:03" gives 3723; any other shape gives 0.
		String[] timeArry = strTime.split(":");
		int longTime = 0;
		if (timeArry.length == 2) {
			longTime = Integer.parseInt(timeArry[0]) * 60
					+ Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) {
			longTime = Integer.parseInt(timeArry[0]) * 60 * 60
					+ Integer.parseInt(timeArry[1]) * 60
					+ Integer.parseInt(timeArry[2]);
		}
		return longTime;
	}
    
	/**
	 * Set by setAudioFinish before the stop and read by onAudioFinished when it opens the play
	 * screen.
	 */
	int MP3Duration = 0; // 单位：秒
    void setAudioFinish() {
    	if (isFirstFlag) {
    		ToastUtil.showToast(this, "您还没有录音");
    	} else {
    		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
    		isRecording = false;
    		// Marks the session as over, so the next record press starts a new file.
    		isFirstFlag = true;
    		isSaveFlag = true;
    		if(chronometer != null){
    			chronometer.stop();
    			// Read after stop so the value matches the frozen display, which excludes paused
    			// time.
    			MP3Duration = convertStrTimeToSeconds(chronometer.getText().toString());
    		}
    		text_status.setText("录音");
    		
    		finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
			finishBtn.setTextColor(Color.parseColor("#7ed3be"));
			// Shown before the stop; the thread's onAudioFinished callback dismisses it.
			showDialog("正在转码，请稍后");
    		recordStop();		
    	}
    }
    
    
}
