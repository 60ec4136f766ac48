/*
 * Records one video with camera and microphone, then hands the file to VideoUploadActivity
 * according to the intent action. surfaceCreated opens the camera and prepares a MediaRecorder
 * writing to a new dated .mp4 path; the record button starts the recorder and, on a second tap at
 * least 1.5 s later, stops it, releases the camera and checks that the file is non-empty.
 * surfaceDestroyed and onDestroy both release recorder and camera through one helper. Cancel
 * deletes the output file, and a RESULT_OK from the launched screen closes this one.
 */
package net.cylalix.app.eyu.ui.work;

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
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class VideoRecordActivity extends BaseActivity implements
        View.OnClickListener, SurfaceHolder.Callback {

    private TextView btnCancel;
    private ImageView btnRecord;
    private Chronometer chronometer;
    private SurfaceView surfaceview;

    /**
     * Opened in surfaceCreated and nulled as soon as it is released, so its null checks tell
     * whether it is still held.
     */
    private Camera camera;
    /**
     * Set when the recorder starts; releaseRecorderAndCamera reads it to decide whether stop must
     * run before release.
     */
    private boolean isRecording = false;
    private MediaRecorder recorder;

    /**
     * Empty until surfaceCreated builds the path, so cancel before then has nothing to delete.
     */
    private String outputFilePath = "";

    private String mAction; // 入口,publish or commit or guidanceCommit
    private String mUserId;
    private String mHwId;

    /**
     * Treats a file that opens with zero available bytes as a failed recording: it shows a toast,
     * finishes the activity and returns false. A file with bytes returns true, and so does an
     * IOException while opening or reading, since isExistTrack starts as true.
     */
    private boolean checkMp4Workable() {
        boolean isExistTrack = true;
        File tempMp4file = new File(outputFilePath);
        try {
            FileInputStream fis = new FileInputStream(tempMp4file);
            int len = fis.available();
            if (len == 0) {
                isExistTrack = false;
                Toast.makeText(VideoRecordActivity.this, "录像失败,请检查是否打开录音权限",
                        Toast.LENGTH_SHORT).show();
                fis.close();
                finish();
            } else {
                isExistTrack = true;
                fis.close();
            }
            
        } catch (IOException e) {

        }
        return isExistTrack;
    }

    /**
     * Starts recording in publish mode; the action string and UserId extra are what initData and
     * launchVideoUploadActivity read back.
     */
    public static void launchToPublish(Context context, String userId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("PUBLISH_HOMEWORK");
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }

    /**
     * Commit mode also carries the homework id under HwId.
     */
    public static void launchToCommit(Context context, String userId,
            String hwId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("COMMIT_HOMEWORK");
        intent.putExtra("UserId", userId);
        intent.putExtra("HwId", hwId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request code counts; the guidance branch starts VideoUploadActivity with code 101,
        // and a successful result there closes this recorder too.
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
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        // Camera and recorder are set up from this callback rather than from onCreate because the
        // preview needs a ready surface.
        surfaceview.getHolder().addCallback(this);
        surfaceview.getHolder().setKeepScreenOn(true);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            // Whatever file sits at the output path is removed, so a cancelled take leaves nothing
            // behind.
            if (!TextUtils.isEmpty(outputFilePath)) {
                File file = new File(outputFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            finish();
            break;
        case R.id.btn_record:
            // Taps do nothing while the recorder is null, that is, before surfaceCreated has built
            // it or after it was released.
            if (recorder != null) {
                if (isRecording) {
                    // Time since the chronometer base, which was set to elapsedRealtime when
                    // recording started; a tap at 1200 ms returns early and recording goes on.
                    long recordTime = SystemClock.elapsedRealtime()
                            - chronometer.getBase();
                    /*
                     * 最短录制时长1.5s
                     */
                    if (recordTime < 1500) {
                        return;
                    }
                    // An exception from stop is swallowed; checkMp4Workable then decides from the
                    // file size whether the take is usable.
                    try {
                        recorder.stop();
                    } catch (Exception e) {
                    }
                    chronometer.stop();
                    chronometer.setVisibility(View.GONE);
                    // The camera is released right after stopping; the recorder is left for
                    // releaseRecorderAndCamera.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    if(checkMp4Workable()){
                    	 launchVideoUploadActivity();
                    }
                    btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
                } else {
                    
                    try {
                        // The recorder was already prepared in surfaceCreated, so start is the
                        // only call needed here.
                        recorder.start();
                    } catch (Exception e) {
                        Toast.makeText(VideoRecordActivity.this,
                                "开启录像失败\n请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    
                    chronometer.setVisibility(View.VISIBLE);
                    // The base doubles as the recording start time for the 1.5 s minimum check.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    isRecording = true;
                    btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chronometer.setVisibility(View.GONE);
        // Covers an activity that ends mid-recording, or after a stop when only the recorder is
        // still held.
        releaseRecorderAndCamera();
    }

    private void launchVideoUploadActivity() {
        // Needs a non-empty path to an existing file and a non-null action; otherwise, or with an
        // unknown action, no upload screen opens and this activity stays.
        if (!TextUtils.isEmpty(outputFilePath)
                && new File(outputFilePath).exists() && mAction != null) {
            if (mAction.equals("PUBLISH_HOMEWORK")) {
                VideoUploadActivity.launchToPublish(VideoRecordActivity.this,
                        outputFilePath, mUserId);
            } else if (mAction.equals("COMMIT_HOMEWORK")) {
                VideoUploadActivity.launchToCommit(VideoRecordActivity.this,
                        outputFilePath, mUserId, mHwId);
            } else if (mAction.equals("GUIDANCE_COMMIT_HOMEWORK")) {
                // This branch builds its intent here and forwards UserName and Pid from the
                // launching intent, the same keys VideoChooseActivity reads for this action.
                Intent intent = new Intent(this, VideoUploadActivity.class);
                intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
                intent.putExtra("OutputFilePath", outputFilePath);
                intent.putExtra("UserId", mUserId);
                intent.putExtra("UserName",
                        getIntent().getStringExtra("UserName"));
                intent.putExtra("Pid", getIntent().getStringExtra("Pid"));
                // The only launch in this class that uses startActivityForResult; see
                // onActivityResult.
                this.startActivityForResult(intent, 101);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @SuppressLint("InlinedApi")
	@Override
    public void surfaceCreated(SurfaceHolder arg0) {
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            // Camera.open with no argument opens the first back-facing camera and returns null if
            // the device has none, hence the null check.
            camera = Camera.open();
            if (camera != null && recorder != null) {
                // Rotates only the on-screen preview; the recorded file's rotation comes from
                // setOrientationHint(90) below.
                camera.setDisplayOrientation(90); 
                Camera.Parameters parameters = camera.getParameters();
                //设置对焦模式
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {  
                    parameters  
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);  
                } else if (parameters.getSupportedFocusModes().contains(  
                        Camera.Parameters.FOCUS_MODE_AUTO)) {  
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);  
                }

                // Preview size and recorded video size are both 640x480.
                parameters.setPreviewSize(640, 480);
                camera.setParameters(parameters); 
                try {
                    camera.setPreviewDisplay(arg0);// 通过surfaceview显示取景画面
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();
                // The camera must be unlocked before MediaRecorder can take it over through
                // setCamera.
                camera.unlock();
                recorder.setCamera(camera);
                recorder.setPreviewDisplay(arg0.getSurface());
                // MediaRecorder requires this order: sources, then output format, then encoders
                // and size, then output file, then prepare; an out-of-order call throws
                // IllegalStateException, which the outer catch turns into the permission toast.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(640, 480);
                
                // 每秒512K
                recorder.setVideoEncodingBitRate(1024 * 512);
                recorder.setOrientationHint(90);
                
                LogUtil.lsw("recorder.getAudioSourceMax()="+MediaRecorder.getAudioSourceMax());
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {  
                    @Override  
                    public void onError(MediaRecorder mr, int what, int extra) {
                    	LogUtil.lsw("recorder onError");
                    }  
                });
               
                // 设置视频文件的存储地址
                outputFilePath = LocalFileControl.getInstance(
                        VideoRecordActivity.this).getVideoPath()
                        + "/" + DateUtil.getCurDateString2() + ".mp4";
                // The path lies in the app's video directory, named by the current date string
                // plus .mp4; onClick and checkMp4Workable read the same field.
                recorder.setOutputFile(outputFilePath);

                // After prepare the recorder is ready for start in onClick.
                recorder.prepare();
            }
        } catch (Exception e) {
            Toast.makeText(VideoRecordActivity.this, "开启摄像头失败,请检查是否打开相关权限",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // surfaceCreated opens the recorder and camera again when the surface returns.
        releaseRecorderAndCamera();
    }

    /**
     * Stops a running recording, then releases whichever of recorder and camera is held. Camera
     * is set to null once a recording stops, so only the recorder may be left after that.
     */
    private void releaseRecorderAndCamera() {
        if (isRecording && recorder != null) {
            // stop is wrapped because MediaRecorder.stop throws a RuntimeException when no valid
            // data was captured, and release must still run.
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            chronometer.stop();
        }
        isRecording = false;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
