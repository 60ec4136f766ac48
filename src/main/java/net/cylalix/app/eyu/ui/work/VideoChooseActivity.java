/*
 * Lets the user pick videos from the device and uploads them one at a time, with a progress dialog
 * and a confirm-to-abandon prompt. The selection lives in the static list VideoUtils.sImageItems,
 * which onCheck fills up to the static limit taken from the launching intent, and which onDestroy
 * clears. Pressing upload sends the first path in the list; each successful UploadCallback removes
 * its own path and starts the next, so the list shrinks to empty. The intent action picks the
 * UploadFileManager call, and after the last file an EventBus message is posted and the activity
 * finishes.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.pick.ImageItem;
import net.cylalix.app.eyu.pick.VideoGalleryAdapter;
import net.cylalix.app.eyu.pick.VideoUtils;
import net.cylalix.app.eyu.ui.BaseActivity;

public class VideoChooseActivity extends BaseActivity implements
        View.OnClickListener, VideoGalleryAdapter.OnItemCheckListener {

	private ImageView imgNoMedia;
    private GridView gridGallery;
    private VideoGalleryAdapter adapter;
    private Button btnUpload;
    /**
     * Maximum number of selectable videos, default 1; being static, it holds the value from the
     * most recent onCreate.
     */
    public static int limit = 1;
    
    /**
     * At most one of these three handlers is set per upload, chosen by the intent action;
     * showInterruptDialog cancels whichever is non-null.
     */
    private HttpHandler<String> studentHttpHandler;
    private HttpHandler<String> teacherHttpHandler;
    private HttpHandler<String> guidanceHttpHandler;
    /**
     * One-based index of the file now uploading, shown as the dialog's current count.
     */
    private int mCurrentUploadCount = 1;
    /**
     * Non-null from the first upload press until a failure clears it; onBackPressed uses that to
     * choose between closing and asking to abandon.
     */
    private UploadDialog mUploadDialog;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_choose);
        // Read before initUI so onCheck's cap is in place before any item can be checked.
        limit = getIntent().getIntExtra("limit", 1);
        initUI();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.title)).setText("视频选择");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        
        btnUpload = (Button) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);

        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(false);
        adapter = new VideoGalleryAdapter(getApplicationContext(),
                ImageLoader.getInstance());
        adapter.setOnItemCheckListener(this);
        // Pauses image loading while the grid scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);

        adapter.setMultiplePick(true);
        gridGallery.setAdapter(adapter);

        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        // The device video query runs off the main thread; onPostExecute fills the adapter and
        // toggles the empty-state image back on the main thread.
        new AsyncTask<Void, Void, List<ImageItem>>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<ImageItem> doInBackground(Void... params) {
                return VideoUtils.getImageItems(VideoChooseActivity.this);
            }

            @Override
            protected void onPostExecute(List<ImageItem> result) {
                super.onPostExecute(result);
                initAdapter(result);
                checkImageStatus();
            }

        }.execute();

    }
    
    protected void initAdapter(List<ImageItem> result) {
        // A null or empty result leaves the adapter empty, so checkImageStatus then shows
        // imgNoMedia.
        if (result == null || result.size() == 0){
        	return;
        }
        adapter.addAll((ArrayList<ImageItem>) result);
    }

    private void checkImageStatus() {
        if (adapter.isEmpty()) {
        	imgNoMedia.setVisibility(View.VISIBLE);
        } else {
        	imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles an item in the shared selection. Unchecking removes it and disables upload once
     * nothing is left; checking adds it only while fewer than limit are held, so with limit 1 and
     * one video picked, a second check shows the toast and changes nothing.
     */
    public void onCheck(int position, final ImageItem imageItem) {
       
        if (VideoUtils.sImageItems.contains(imageItem)) {
        	VideoUtils.sImageItems.remove(imageItem);
            if (VideoUtils.sImageItems.size() == 0) {
            	btnUpload.setEnabled(false);
            	btnUpload.setTextColor(0xffababab);
            }
        } else {
            
            if (VideoUtils.sImageItems.size() >= VideoChooseActivity.limit) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.zone_choose_video_num,
                        		VideoChooseActivity.limit), Toast.LENGTH_SHORT)
                        .show();
            } else {
                VideoUtils.sImageItems.add(imageItem);
                if (VideoUtils.sImageItems.size() > 0) {
                	btnUpload.setEnabled(true);
                	btnUpload.setTextColor(0xff45c01a);
                }
                
            }
        }
        
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_upload:
			upLoadVideos();
			break;
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection is static, so it is cleared here or it would carry into the next time this
        // screen opens.
        VideoUtils.sImageItems.clear();
    }

    private void upLoadVideos() {
    	int totalLen = VideoUtils.sImageItems.size();
    	if (totalLen == 0) {
			Toast.makeText(this, "请选择上传视频", Toast.LENGTH_LONG).show();
			return;
		}
    	// Disabled so a second press cannot start a parallel run; onSuccess and onFailure enable
    	// it again.
    	btnUpload.setEnabled(false);
    	mUploadDialog = new UploadDialog(this,R.style.Loading);
    	mUploadDialog.show();
    	mCurrentUploadCount = 1;
    	mUploadDialog.setCurrent(mCurrentUploadCount);
    	mUploadDialog.setTotal(totalLen);
    	
    	// Back on the progress dialog hides it and asks whether to abandon; choosing cancel there
    	// shows the dialog again.
    	mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					showInterruptDialog();
				}
				return false;
			}
		});

    	
    	// Only the first file is sent here; UploadCallback.onSuccess chains the rest.
    	upLoadVideoHomework(VideoUtils.sImageItems.get(0).getPath());
    	
    }
    
   
    

	private void upLoadVideoHomework(String currentVideoPath) {
		UploadFileManager uploadManager = new UploadFileManager();
		File file = new File(currentVideoPath);
		// The action and extras come from whoever started this activity; with no intent, no action
		// or an unknown action, no upload starts and the dialog stays open.
		Intent intent = getIntent();
		
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("PUBLISH_HOMEWORK")) {
					// 老师发作业
					teacherHttpHandler = uploadManager.upload(file, intent.getStringExtra("UserId"), new UploadCallback(currentVideoPath));
				} else if (action.equals("COMMIT_HOMEWORK")) {
					// 学生交作业
					studentHttpHandler = uploadManager.commit(file, intent.getStringExtra("UserId"), intent.getStringExtra("HwId"), new UploadCallback(currentVideoPath));
				} else if(action.equals("GUIDANCE_COMMIT_HOMEWORK")) {
					// 个性化辅导
					guidanceHttpHandler = uploadManager.guidanceCommit(file, intent.getStringExtra("UserId"), intent.getStringExtra("UserName"), intent.getStringExtra("Pid"), new UploadCallback(currentVideoPath));
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// With no upload dialog the screen just closes; once one exists, back asks before
		// abandoning the upload.
		if (mUploadDialog == null) {
			super.onBackPressed();
			return;
		}
		showInterruptDialog();
	}
	
	private void showInterruptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if(mUploadDialog != null)
					mUploadDialog.show();
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The running request is cancelled before the activity finishes.
				if (studentHttpHandler != null) {
					studentHttpHandler.cancel();
				}
				if (teacherHttpHandler != null) {
					teacherHttpHandler.cancel();
				}
				if (guidanceHttpHandler != null) {
					guidanceHttpHandler.cancel();
				}
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Each upload gets its own callback holding its file path, so the path it removes from the
	 * selection on success is the one it sent.
	 */
	class UploadCallback extends RequestCallBack<String> {
		private String currentVideoPath;
		
		public UploadCallback(String currentVideoPath) {
			super();
			this.currentVideoPath = currentVideoPath;
		}
		
		/**
		 * Removes the first item whose path equals currentVideoPath and returns the path now at
		 * index 0, or an empty string when nothing remains. For a selection [a, b], finishing a
		 * leaves [b] and returns b's path.
		 */
		private String getNextVideoPath(String currentVideoPath) {
			String nextVideoPath = "";
			for (int index = 0, total = VideoUtils.sImageItems.size(); index < total; index++) {
				ImageItem imageItem = VideoUtils.sImageItems.get(index);
				if (currentVideoPath.equals(imageItem.getPath())) {
					VideoUtils.sImageItems.remove(imageItem);
					break;
				}
			}
			if (VideoUtils.sImageItems.size() == 0) {
				return "";
			}
			nextVideoPath = VideoUtils.sImageItems.get(0).getPath();
			return nextVideoPath;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A reply without a resource id counts as failure even though the request succeeded,
			// and is routed to onFailure with a null exception.
			if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
				onFailure(null, responseInfo.result);
				return;
			}
        	btnUpload.setEnabled(true);
        	String nextVideoPath = getNextVideoPath(currentVideoPath);
        	
        	
			// With more files the bar is reset and the counter bumped before the next is sent;
			// after the last file the commit message is posted with this reply's id, the dialog
			// closes and the activity finishes.
			if (!TextUtils.isEmpty(nextVideoPath)) {
				mCurrentUploadCount ++;
				mUploadDialog.setProgress(0);
				mUploadDialog.setCurrent(mCurrentUploadCount);
				upLoadVideoHomework(nextVideoPath);
			}else{
				sendStudentCommitSuccessMsg(WorkUtil.getResourceId(responseInfo.result));
        		mUploadDialog.dismiss();
        		finish();
			}
			// Runs for every successful file, the last one included, even after finish has been
			// called; it carries this file's id and local path.
			sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentVideoPath);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Clearing mUploadDialog returns back-press to plain closing; the selection is kept,
			// so pressing upload again starts from the first file still in the list.
			btnUpload.setEnabled(true);
			if (mUploadDialog != null) {
				mUploadDialog.dismiss();
				mUploadDialog = null;
			}
			Toast.makeText(VideoChooseActivity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
	        	// The percent is computed in long arithmetic before the float conversion, so it is
	        	// truncated: 500 of 2000 bytes gives 25, and 19 of 2000 gives 0, which the check
	        	// below skips.
	        	float progress = current * 100 / total;
	        	Log.d("peng", " progress ="+progress);
	        	if(progress > 0)
	        		mUploadDialog.setProgress((int)progress);
			}
		}
	}
    
	/**
	 * Posted as a plain Bundle on the default EventBus once per uploaded file, holding its id and
	 * local path.
	 */
	private void sendSuccessMsg(String videoId, String currentVideoPath) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
		mbBundle.putString("work_video", videoId);
		mbBundle.putString("path", currentVideoPath);
		mbBundle.putInt("extra_type", 3);
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * Sent once, after the last file, with the resource id of that final upload only.
	 */
	private void sendStudentCommitSuccessMsg(String resId) {
		Bundle bundle = new  Bundle();
		bundle.putBoolean("SubmitSuccess",true);
		bundle.putString("ResId", resId);
		EventBus.getDefault().post(bundle);
	}

}
