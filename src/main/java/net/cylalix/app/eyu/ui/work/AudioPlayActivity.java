/*
 * Plays one audio clip and can upload it. The clip is either a local path from the intent or, for
 * the preview action, an MP3 downloaded to a cache file. initData reads the extras, picks the
 * upload type from the intent action and prepares the MediaPlayer. initUI wires the back,
 * play/pause and upload buttons. Once the player is prepared, the Anticlockwise countdown is
 * armed; when the countdown completes, the handler resets the timer and the play button. Uploads
 * go through one of three UploadFileManager calls, post a Bundle on EventBus on success and close
 * the screen, while mLoading decides whether leaving asks to abandon the upload.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.whty.apigateway.security.login.MD5Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.audio.Anticlockwise;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayActivity extends BaseActivity {

    private ImageButton leftBtn;
    private Button recordBtn;
    private Button uploadBtn;
    private MediaPlayer mediaPlayer;

    private String mUserId;
    /**
     * In preview mode this holds the remote address to download; the player is then given the
     * cached file path instead.
     */
    private String fileName; // 文件名字
    private String ACTION_PREVIEW = "action_preview";
    private boolean isPlay = false;
    private boolean isPreview = false;
    /**
     * The first press of the play button calls playAudio, which restarts the timer; later presses
     * only toggle pause and resume.
     */
    private boolean isFirstPlay = true;
    /**
     * Hides the upload button and, like localChoose and isPreview, makes the timer use the length
     * measured by the player.
     */
    private boolean fromLocal = false;
    private boolean localChoose = false;
    private String mHwId;
    private String mUserName;
    private String mPid;
    /**
     * Set by each upload progress callback and cleared on success or failure; while true,
     * dismissing the upload dialog or pressing back shows the abandon prompt.
     */
    private boolean mLoading = false;
    private UploadDialog mUploadDialog;
    /**
     * Whole seconds rounded up from the player's length in milliseconds.
     */
    private int Duration = 0;
    private int currentPosition = 0;
    /**
     * Length from the intent extra, 0 when absent; used by the timer only when none of the preview
     * or local flags is set.
     */
    private int MP3Duration = 0;
    private Anticlockwise mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);
        initData();
        initUI();
    }

    /**
     * 0 publishes, 1 commits, 2 commits for guidance; a missing or unknown action leaves it at 0.
     */
    private int mUploadType = 0;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getStringExtra("UserId");
            fileName = intent.getStringExtra("filePath");
            MP3Duration = intent.getIntExtra("MP3Duration", 0);
            fromLocal = intent.getBooleanExtra("fromLocal", false);
            localChoose = intent.getBooleanExtra("localChoose", false);
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("PUBLISH_HOMEWORK")) {
                    mUploadType = 0;
                } else if (action.equals("COMMIT_HOMEWORK")) {
                    mUploadType = 1;
                    mHwId = intent.getStringExtra("HwId");
                } else if (action.equals("GUIDANCE_COMMIT_HOMEWORK")) {
                    mUploadType = 2;
                    mUserName = intent.getStringExtra("UserName");
                    mPid = intent.getStringExtra("Pid");
                } else if (action.equals(ACTION_PREVIEW)) {
                    isPreview = true;
                } 
            }
        }
        // Preview creates the player only after the download finishes; other modes prepare
        // straight from the given path.
        if (isPreview) {
            downLoadMp3();
        } else {
            initMediaPlayer(fileName);
        }
    }

    void initUI() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before closing; the player is released later in onDestroy.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                finish();
            }
        });
        mTimer = (Anticlockwise)findViewById(R.id.id_timer);
        // The end of playback is detected by the countdown, not by the player's empty completion
        // listener, and is handed to the handler.
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {

            @Override
            public void onTimeComplete() {
                handler.sendEmptyMessage(0);
            }
        });
        recordBtn = (Button) findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstPlay) {
                    playAudio();
                    recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
                    isFirstPlay = false;
                } else {
                    if (isPlay) {
                        pauseAudio();
                    } else {
                        goOnAudio();
                    }
                }

            }
        });
        uploadBtn = (Button) findViewById(R.id.uploadBtn);
        // pauseAudio shows the button again only when neither flag is set, so these modes never
        // show it.
        if (isPreview || fromLocal) {
            uploadBtn.setVisibility(View.GONE);
        }
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before uploading, and isPlay is cleared so the play button's
                // next press does not try to pause.
                pauseAudio();
                isPlay = false;
                if (NetWorkUtil.isAvailable(AudioPlayActivity.this)) {
                    upLoadAudio();
                } else {
                    Toast.makeText(AudioPlayActivity.this, R.string.network_offline, Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    /**
     * Uploads the file with manager.upload. A reply counts as success only if WorkUtil finds a
     * non-empty resource id. On success it posts upload_status, the id from getResourceId,
     * extra_type 2 and the local path, then returns RESULT_OK.
     */
    private void teacherPublishHomework() {
        manager = new UploadFileManager();
        File mp3File = new File(fileName);
        manager.upload(mp3File, mUserId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty id is routed to onFailure with a null error, so the failure toast shows
                // and the dialog closes.
                if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                Log.e("AudioPlay", "onSuccess, responseInfo=" + responseInfo);
                // mLoading is cleared before dismiss, because the dismiss listener would otherwise
                // open the abandon prompt.
                mLoading = false;
                if (responseInfo != null) {
                    Log.e("AudioPlay", "onSuccess, responseInfo.result=" + responseInfo.result);
                }
                Bundle mbBundle = new Bundle();
                mbBundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
                mbBundle.putString("work_audio",getResourceId(responseInfo.result));
                mbBundle.putInt("extra_type", 2);
                mbBundle.putString("path", fileName);
                EventBus.getDefault().post(mbBundle);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
                // Marks the single item counted by setTotal(1) in upLoadAudio as done.
                mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("AudioPlay", "onFailure, error=" + msg);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传失败");
                mLoading = false;
                mUploadDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                mLoading = true;
                if (isUploading) {

                    net.cylalix.app.eyu.log.Log.d("a progress=" + 100 * current / total + "%");
                    // Percent from byte counts, e.g. current 512 of total 2048 gives 100*512/2048
                    // = 25.
                    mUploadDialog.setProgress((int)(100 * current / total));
                    Log.e("AudioPlay", "onLoading, progress=" + 100 * current / total + "%");
                }
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Same flow as publishing, but it uses manager.commit with mHwId and posts SubmitSuccess with
     * ResId. Its failure path shows no toast.
     */
    private void studentCommitHomework() {
        manager = new UploadFileManager();
        File mp3File = new File(fileName);
        manager.commit(mp3File, mUserId, mHwId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                Log.e("AudioPlay", "onSuccess, responseInfo=" + responseInfo);
                if (responseInfo != null) {
                    Log.e("AudioPlay", "onSuccess, responseInfo.result=" + responseInfo.result);
                }
                mLoading = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("SubmitSuccess", true);
                bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
                EventBus.getDefault().post(bundle);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
                mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("AudioPlay", "onFailure, error=" + msg);
                mLoading = false;
                mUploadDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                mLoading = true;
                if (isUploading) {
                    net.cylalix.app.eyu.log.Log.d("progress=" + 100 * current / total + "%");
                    mUploadDialog.setProgress((int)(100 * current / total));
                    
                    Log.e("AudioPlay", "onLoading, progress=" + 100 * current / total + "%");
                }
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Same flow as the student commit, but it uses guidanceCommit with mUserName and mPid.
     */
    private void guidanceCommitHomework() {
        manager = new UploadFileManager();
        File mp3File = new File(fileName);
        manager.guidanceCommit(mp3File, mUserId, mUserName, mPid, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                Log.e("AudioPlay", "onSuccess, responseInfo=" + responseInfo);
                if (responseInfo != null) {
                    Log.e("AudioPlay", "onSuccess, responseInfo.result=" + responseInfo.result);
                }
                mLoading = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("SubmitSuccess", true);
                bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
                EventBus.getDefault().post(bundle);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
                mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mLoading = false;
                Log.e("AudioPlay", "onFailure, error=" + msg);
                mUploadDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                mLoading = true;
                if (isUploading) {
                    net.cylalix.app.eyu.log.Log.d("progress=" + 100 * current / total + "%");
                    mUploadDialog.setProgress((int)(100 * current / total));
                    Log.e("AudioPlay", "onLoading, progress=" + 100 * current / total + "%");
                }
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Returns the resourceId field of a JSON body. It returns an empty string for null or empty
     * input, for text that is not valid JSON, and when the key is missing, since getString throws
     * JSONException then.
     */
    private String getResourceId(String data) {
        String id = "";
        if (TextUtils.isEmpty(data)) {
            id = "";
        } else {
            try {
                id = new JSONObject(data).getString("resourceId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    private HttpUtils mHttpUtils;

    void downLoadMp3() {
        mHttpUtils = new HttpUtils();
        // The cache name comes from an MD5 of the remote address, so a clip already fetched from
        // the same address is played from disk without any network call.
        final String mp3Path = FileUtil.getAudioCacheFilePath() + File.separator + MD5Util.getMD5(fileName) + ".mp3";
        File file = new File(mp3Path);
        if(file.exists()){
            initMediaPlayer(mp3Path);
        }else{
            mHttpUtils.download(fileName, mp3Path, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissdialog();
                    File mFile = responseInfo.result;
                    if (mFile != null)
                        initMediaPlayer(mp3Path);
                }
    
                @Override
                public void onFailure(HttpException error, String msg) {
                    // Code 500 is taken to mean the server is still transcoding and closes the
                    // screen. Other failures only hide the dialog and leave no player, so the play
                    // controls do nothing.
                    if (error != null && error.getExceptionCode() == 500) {
                        ToastUtil.showToast(AudioPlayActivity.this, "服务器正在转码");
                        finish();
                    }
                    dismissdialog();
                }
    
                @Override
                public void onStart() {
                    // The loading dialog shown here is hidden by the download callbacks or, after
                    // a successful download, once the player is prepared.
                    showDialog("正在加载");
                    super.onStart();
                }
    
            });
        }
       
    }

    /**
     * The parameter shadows the field of the same name. A missing file shows a toast and closes
     * the screen. If the data source cannot be set, the player is released and set to null, so the
     * play, pause and resume methods do nothing.
     */
    void initMediaPlayer(String fileName) {
        LogUtil.lsw("fileName = " + fileName);
        if (!FileUtil.checkFileExist(fileName)) {
            ToastUtil.showToast(this, "获取音频失败");
            finish();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        boolean sourceSet = false;
        try {
            mediaPlayer.setDataSource(this, Uri.parse(fileName));
            sourceSet = true;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (!sourceSet) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.lsw("mediaPlayer.getDuration()" + mediaPlayer.getDuration());
                // For example, 61500 ms gives ceil(61.5) = 62 seconds.
                Duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000.0);
                // The timer is armed only here, after initUI has set mTimer, because the prepared
                // callback arrives after onCreate returns.
                initTimer();
                
                dismissdialog();
            }
        });
    }

    /**
     * Runs on the main thread for each countdown completion. It stops the countdown, re-arms it
     * with the full length and resets the play state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimer.stop();
            initTimer();
            onMeadiaFinished();
        };
    };

    /**
     * Clearing currentPosition makes the next press, which goes to goOnAudio because isFirstPlay
     * is already false, seek to the start and replay.
     */
    private void onMeadiaFinished() {
        if (null != recordBtn) {
            recordBtn.setEnabled(true);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        if (isPreview) {
            uploadBtn.setVisibility(View.GONE);
        }
        currentPosition = 0;
        isPlay = false;
    }

    // 播放声音
    private void playAudio() {
        // If there is no player, isPlay stays false and the timer is not restarted, though the
        // caller still clears isFirstPlay.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlay = true;
            mTimer.reStart();
        }
    }

    // 暂停声音
    private void pauseAudio() {
        // The position is saved only if the clip was really playing. The flag and the timer are
        // paused either way, since onPause calls this too.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentPosition = mediaPlayer.getCurrentPosition();
            }
            if (uploadBtn != null) {
                if (!isPreview && !fromLocal) {
                    uploadBtn.setVisibility(View.VISIBLE);
                }
            }
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        isPlay = false;
        mTimer.onPause();
    }

    // 继续播放声音
    private void goOnAudio() {
        if (mediaPlayer != null) {
            // Resumes from the position saved by pauseAudio, or from 0 after the countdown has
            // finished.
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
        isPlay = true;
        mTimer.onResume();
    }

    /**
     * Replaced on each upload, so cancelTask in the abandon prompt acts on the latest upload.
     */
    UploadFileManager manager;

    // 上传录音文件
    private void upLoadAudio() {
        // A new dialog is built for each upload. It is cancelable, so backing out of it runs the
        // dismiss listener, which asks before abandoning a running upload.
        mUploadDialog = new UploadDialog(AudioPlayActivity.this, R.style.Loading);
        mUploadDialog.setCancelable(true);
        mUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLoading) {
                    showInterruptDialog();
                }
            }
        });
        mUploadDialog.show();
        mUploadDialog.setTotal(1);
        // initData only ever sets 0, 1 or 2, so one branch always runs.
        if (mUploadType == 0) {
            teacherPublishHomework();
        } else if (mUploadType == 1) {
            studentCommitHomework();
        } else if (mUploadType == 2) {
            guidanceCommitHomework();
        }
    }

    /**
     * "Cancel" shows the upload dialog again while the upload carries on; "OK" cancels the
     * manager's task and closes the screen.
     */
    private void showInterruptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mUploadDialog != null)
                    mUploadDialog.show();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                manager.cancelTask();
                finish();
            }
        });
        builder.show();
    }

    void initTimer() {
        // Preview and local clips use the length measured by the player; other clips use the
        // length passed in the intent.
        if (isPreview || localChoose || fromLocal) {
            mTimer.initTime(Duration);
        } else {
            mTimer.initTime(MP3Duration);
        }
    }

    /**
     * Stops playback first, then either asks to abandon a running upload or closes at once.
     */
    public void keyBackClicked() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mLoading) {
            showInterruptDialog();
        } else {
            finish();
        }
    };

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and saves the position, and in upload mode shows the
        // upload button.
        pauseAudio();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player's native resources; the null check covers a source that could not be
        // set or a download that never finished.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
