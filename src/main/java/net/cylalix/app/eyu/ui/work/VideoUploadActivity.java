/*
 * Shows a recorded video file in a preview and uploads it in one of three modes picked from the
 * launching intent's action. The launch helpers or another caller set the action and extras, and
 * initData maps the action to mUploadType. initUI wires the buttons and the progress dialog, and
 * surfaceCreated builds the MediaPlayer once the preview surface exists. The upload button sends
 * the file through UploadFileManager; a successful callback posts a Bundle on EventBus, sets
 * RESULT_OK and finishes. While an upload runs, btnUpload stays disabled, and onBackPressed and
 * the interrupt dialog read that state.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener
                                                               , SurfaceHolder.Callback {
   
    /**
     * Absolute path of the video, taken from the "OutputFilePath" extra; it is used for playback,
     * the thumbnail, the upload, and deletion on cancel.
     */
    private String mVideoPath = "";
    private SurfaceView surfaceView;
    private TextView btnUpload;
    private TextView btnCancel;
    private String mUserId;
    private String mHwId;
    private String mUserName;
    private String mPid;
    private ImageView btnPlay;
    private ImageView imgThumb;
    /**
     * Selects the upload path: 0 publishes, 1 commits, 2 is a guidance commit. It stays 0 when the
     * action is missing or unrecognised, so those launches take the publish path.
     */
    private int mUploadType = 0;
    /**
     * One handle per upload mode, kept so the interrupt dialog can cancel a running request; each
     * upload method sets only its own.
     */
    private HttpHandler<String> studentHttpHandler;
    private HttpHandler<String> teacherHttpHandler;
    private HttpHandler<String> guidanceHttpHandler;
    /**
     * Starts the screen in publish mode with request code 100, so the caller's onActivityResult
     * can tell the result apart from a commit.
     */
    public static void launchToPublish(FragmentActivity context, String filePath, String userId) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.setAction("PUBLISH_HOMEWORK");
        intent.putExtra("OutputFilePath", filePath);
        intent.putExtra("UserId", userId);
        context.startActivityForResult(intent, 100);
    }
    
    /**
     * Starts the screen in commit mode with request code 101; the homework id extra is read only
     * in this mode.
     */
    public static void launchToCommit(FragmentActivity context, String filePath, String userId, String hwId) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.setAction("COMMIT_HOMEWORK");
        intent.putExtra("OutputFilePath", filePath);
        intent.putExtra("UserId", userId);
        intent.putExtra("HwId", hwId);
        context.startActivityForResult(intent, 101);
    }
    
    private MediaPlayer mediaPlayer;
    /**
     * Progress dialog shown for the whole upload; the upload callbacks update it and dismiss it.
     */
    private UploadDialog mUploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        initData();
        initUI();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created in surfaceCreated and can be null if the surface never appeared.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void initData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // A null extra leaves mVideoPath null; every later use guards it with
            // TextUtils.isEmpty except playback setup.
            mVideoPath = getIntent().getStringExtra("OutputFilePath");
            LogUtil.lsw("mVideoPath"+mVideoPath);
            mUserId = mIntent.getStringExtra("UserId");
            
            String action = mIntent.getAction();
            if (action != null) {
                if (action.equals("PUBLISH_HOMEWORK")) {
                    mUploadType = 0;
                } else if (action.equals("COMMIT_HOMEWORK")) {
                    mUploadType = 1;
                    mHwId = mIntent.getStringExtra("HwId");
                }else if (action.equals("GUIDANCE_COMMIT_HOMEWORK")) {
                    mUploadType = 2;
                    mUserName = mIntent.getStringExtra("UserName");
                    mPid = mIntent.getStringExtra("Pid");
                }
            }
            
        }
    }

    private void initUI() {
        mUploadDialog = new UploadDialog(this, R.style.Loading);
        mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the progress dialog hides it and asks for confirmation, while the upload
                // keeps running; returning false leaves the key unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    showInterruptDialog();
                }
                return false;
            }
        });
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnUpload = (TextView) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        imgThumb=(ImageView)findViewById(R.id.img_thumb);
        btnPlay=(ImageView)findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(this);
        
        // Playback setup waits for this callback, because MediaPlayer.setDisplay needs a ready
        // surface holder.
        surfaceView.getHolder().addCallback(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            // Cancelling deletes the recorded file itself, so the video is discarded and not only
            // the upload.
            if (TextUtils.isEmpty(mVideoPath) == false) {
                File file = new File(mVideoPath);
                file.delete();
            }
            finish();
            break;
        case R.id.btn_upload:
            // When the network is down, the button stays enabled and no upload starts.
            if (!NetWorkUtil.isAvailable(this)) {
                Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
                return;
            }
            // Disabling the button also marks an upload as in progress; onBackPressed checks it,
            // and every failure or success re-enables it.
            btnUpload.setEnabled(false);
            mUploadDialog.show();
            if (mUploadType == 0) {
                teacherPublishHomework();
            } else if (mUploadType == 1) {
                studentCommitHomework();
            } else if(mUploadType == 2){
                guidanceCommitHomework();
            }
            break;
        case R.id.btn_play:
            imgThumb.setVisibility(View.GONE);
            if(mediaPlayer != null){
                // Play toggles between pause and start and swaps the icon to match; the thumbnail
                // is hidden on the first press and never shown again.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                }else {
                    mediaPlayer.start();
                    btnPlay.setBackgroundResource(R.drawable.icon_video_scan_2);
                }
            }
            break;
        default:
            break;
        }
    }

    private void teacherPublishHomework() {
        if (TextUtils.isEmpty(mVideoPath) == false) {
            UploadFileManager manager = new UploadFileManager();
            File file = new File(mVideoPath);
            teacherHttpHandler = manager.upload(file, mUserId, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    mUploadDialog.dismiss();
                    btnUpload.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A response counts as success only if WorkUtil.getResourceId finds a
                    // non-empty id in it; otherwise onFailure runs with the raw body as the
                    // message, which re-enables the button.
                    if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    btnUpload.setEnabled(true);
                    Bundle mbBundle = new Bundle();
                    // Subscribers get the upload status, extra_type 3, the local path and the
                    // server resource id under work_video.
                    mbBundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
                    mbBundle.putInt("extra_type", 3);
                    mbBundle.putString("path", mVideoPath);
                    mbBundle.putString("work_video", WorkUtil.getResourceId(responseInfo.result));
                    EventBus.getDefault().post(mbBundle);
                    ToastUtil.showToast(VideoUploadActivity.this, "视频文件上传成功");
                    mUploadDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
                
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        // The percentage comes from integer division, for example current 512 of
                        // total 2048 gives 100*512/2048 = 25.
                        mUploadDialog.setProgress(100 * current / total);
                    }
                    super.onLoading(total, current, isUploading);
                }
            });
        }
    }

    private void studentCommitHomework() {
        if (TextUtils.isEmpty(mVideoPath) == false) {
            UploadFileManager manager = new UploadFileManager();
            File file = new File(mVideoPath);
            // The commit request sends the homework id as well as the user id.
            studentHttpHandler = manager.commit(file, mUserId, mHwId, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    mUploadDialog.dismiss();
                    Log.e("VideoUpload", "onFailure, error=" + msg);
                    btnUpload.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    btnUpload.setEnabled(true);
                    Log.e("VideoUpload", "onSuccess, responseInfo=" + responseInfo);
                    if (responseInfo != null) {
                        Log.e("VideoUpload", "onSuccess, responseInfo.result=" + responseInfo.result);
                    }
                    Bundle bundle = new Bundle();
                    // Commit success posts a different Bundle shape, SubmitSuccess plus ResId, so
                    // subscribers have to tell the two apart by key.
                    bundle.putBoolean("SubmitSuccess", true);
                    bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
                    EventBus.getDefault().post(bundle);
                    ToastUtil.showToast(VideoUploadActivity.this, "视频文件上传成功");
                    mUploadDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
                
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        mUploadDialog.setProgress(100 * current / total);
                    }
                    super.onLoading(total, current, isUploading);
                }
            });
        }
    }

    private void guidanceCommitHomework() {
        if (TextUtils.isEmpty(mVideoPath) == false) {
            UploadFileManager manager = new UploadFileManager();
            File file = new File(mVideoPath);
            // Guidance uploads send the user name and pid along with the user id.
            guidanceHttpHandler = manager.guidanceCommit(file, mUserId,mUserName,mPid, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    mUploadDialog.dismiss();
                    Log.e("VideoUpload", "onFailure, error=" + msg);
                    btnUpload.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    btnUpload.setEnabled(true);
                    Log.e("VideoUpload", "onSuccess, responseInfo=" + responseInfo);
                    if (responseInfo != null) {
                        Log.e("VideoUpload", "onSuccess, responseInfo.result=" + responseInfo.result);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SubmitSuccess", true);
                    bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
                    EventBus.getDefault().post(bundle);
                    ToastUtil.showToast(VideoUploadActivity.this, "视频文件上传成功");
                    mUploadDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        // Same progress formula as the other modes, with the result cast to int
                        // before it is passed on.
                        mUploadDialog.setProgress((int) (100 * current / total));
                    }
                    super.onLoading(total, current, isUploading);
                }
            });
        }
    }
    
    @Override
    public void onBackPressed() {
        // An enabled upload button means no upload is running, so back behaves normally; otherwise
        // the user must confirm abandoning the upload.
        if (btnUpload.isEnabled()) {
            super.onBackPressed();
            return;
        }
        showInterruptDialog();
    }
    
    private void showInterruptDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message asks whether to abandon the upload in progress; the negative button keeps it
        // and the positive button abandons it.
        builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Keeping the upload re-shows the progress dialog that the back-key handler
                // dismissed.
                if(mUploadDialog != null){
                    mUploadDialog.show();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whichever handler was set is cancelled before finishing, so its callback should
                // not act on the finished activity.
                if(studentHttpHandler != null){
                    studentHttpHandler.cancel();
                }
            
                if(teacherHttpHandler != null){
                    teacherHttpHandler.cancel();
                }
            
                if(guidanceHttpHandler != null){
                    guidanceHttpHandler.cancel();
                }
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A recreated surface would otherwise leave the previous player unreleased.
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        mediaPlayer=new MediaPlayer();  
        mediaPlayer.reset();  
        try {  
                //1.1设置需要播放的视频  
                mediaPlayer.setDataSource(mVideoPath);  
                //1.2把视频画面输出到surfaceView  
                mediaPlayer.setDisplay(holder);  
                //1.3播放配置，是否循环播放  
                mediaPlayer.setLooping(false);  
                //1.4在播放的时候保持屏幕幕高亮  
                mediaPlayer.setScreenOnWhilePlaying(true);  
                // prepare is synchronous, so the first play press can start at once; if it or
                // setDataSource throws, the exception is only printed and the player stays
                // unprepared.
                mediaPlayer.prepare();//缓冲  
      
                //显示第一帧
                ImageLoader.getInstance().displayImage("file://"+mVideoPath, imgThumb);
                // When playback ends, the icon goes back to the play state; the next press starts
                // the video again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
      
                            @Override  
                            public void onCompletion(MediaPlayer mp) {  
                                btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                            }  
                        });  
      
            } catch (IllegalStateException e) {  
                    e.printStackTrace();  
            } catch (IOException e) {  
                    e.printStackTrace();  
            }  
    }

    /**
     * Size and format changes need no handling; the player keeps the same holder.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The player is not released here; the next surfaceCreated or onDestroy releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
