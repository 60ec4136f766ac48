/*
 * Shows a local image passed in by path and uploads it in one of three modes, chosen by the intent
 * action that the static launchers set. initData maps that action to mUploadType and reads the
 * extras. The upload button opens a progress dialog, compresses the image and sends it through
 * UploadFileManager. On success a Bundle is posted on the default EventBus and the activity
 * finishes. Pressing back or cancel during an upload asks before abandoning. Once the user
 * abandons, mAbandoned stops later callbacks from posting events.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class ImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mCancelButton;
	private TextView mUploadButton;
	private ImageView mImageView;
	private UploadDialog mUploadDialog;
	/**
	 * The default of 0 means an intent with no action, or an action not matched in initData,
	 * uploads as a teacher publish.
	 */
	private int mUploadType = 0; // 0: 教师发布作业;  1：学生上传作业;  2：通讯录老师帮发作业
	// 教师的发布作业所必需的
	private String mUserId;
	// 外部传递的图片文件路径
	private String mImgPath;
	// 学生上传作业的通知id
	private String mHwId;
	
	// 家校帮通讯录老师发布作业
	private String mUserName;
	/**
	 * Read only in mode 2, together with mUserName, and passed to guidanceCommit.
	 */
	private String mPid;
	
	/**
	 * Reused as a one-element list so the single path can go through CompressImage's list-based
	 * API; it is cleared on each call.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	/**
	 * True from upLoadPic until a callback finishes or the user abandons. keyBackClicked reads it
	 * to decide whether to confirm before closing.
	 */
	private boolean mLoading = false;

	/**
	 * Set only by the abandon confirmation. Both success-message methods check it, so a response
	 * arriving after the user gave up posts no event.
	 */
	private boolean mAbandoned = false;

	/**
	 * 老师发布作业，设置action标签
	 * @param context
	 * @param imgPath 外部传递的图片路径
	 * @param userId
	 */
	public static void launchToPublish(Context context, String imgPath, String userId) {
		// Unlike the other two launchers, this one adds no FLAG_ACTIVITY_NEW_TASK, so it starts in
		// the caller's task.
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}
	
	/**
	 * 学生提交作业，设置action标签
	 * @param context
	 * @param imgPath
	 * @param userId
	 * @param hwId 作业通知的id
	 */
	public static void launchToCommit(Context context, String imgPath, String userId, String hwId) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		// NEW_TASK lets this launcher be called from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 家校帮通讯录老师发布作业
	 * @param context
	 * @param imgPath
	 * @param userId
	 * @param userName
	 * @param pid
	 */
	public static void launchToGuidanceCommit(Context context, String imgPath, String userId, String userName, String pid) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("UserName", userName);
		intent.putExtra("Pid", pid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_img_preview);
		// initData must run first because previewImg reads mImgPath, which initData sets.
		initData();
		initUI();
		//------预览图片---
		previewImg(mImgPath);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mImgPath = intent.getStringExtra("ImgPath");
			mUserId = intent.getStringExtra("UserId");
			String action = intent.getAction();
			// The action strings must match the launchers exactly. Only mode 1 reads HwId, and
			// only mode 2 reads UserName and Pid.
			if (action != null) {
				if (action.equals("PUBLISH_HOMEWORK")) {
					mUploadType = 0;
				} else if (action.equals("COMMIT_HOMEWORK")) {				
					mUploadType = 1;
					mHwId = intent.getStringExtra("HwId");
				} else if(action.equals("GUIDANCE_COMMIT_HOMEWORK")){
					mUserName = intent.getStringExtra("UserName");
					mPid = intent.getStringExtra("Pid");
					mUploadType = 2;
				}
			}
		}		
	}
	
	private void initUI() {
		mCancelButton = (TextView) findViewById(R.id.btn_cancel);
		mUploadButton = (TextView) findViewById(R.id.upload);
		mImageView = (ImageView) findViewById(R.id.img);
		mCancelButton.setOnClickListener(this);
		mUploadButton.setOnClickListener(this);
	}
	
	private void previewImg(String imgPath) {
		if (!TextUtils.isEmpty(imgPath)) {
			String path = "file://" + imgPath;
			ImageLoader.getInstance().displayImage(path, mImageView, EyuApplication.defaultOptions());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			keyBackClicked();
		} else if (v.getId() == R.id.upload) {
			// upLoadPic must run before the mode-specific upload because every callback uses the
			// mUploadDialog it creates. With no network, no state changes and only a toast is
			// shown.
			if (NetWorkUtil.isAvailable(this)) {
				upLoadPic();
				if (mUploadType == 0) {
					teacherPublishHomework();
				} else if (mUploadType == 1) {	
					studentCommitHomework();
				}else if(mUploadType == 2){
					guidanceCommitHomework();
				}
		
			} else {
				Toast.makeText(this, R.string.network_offline,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	/**
	 * Returns the first compressed path, or the original mImgPath when compression returns null or
	 * an empty list. Either way the upload always gets a path.
	 */
	private String changeCompressPath(){
		String uploadFilePath = mImgPath;
		photos.clear();
		photos.add(mImgPath);
		ArrayList<String> paths = CompressImage.compressedImagesPaths(photos);
		if(paths != null && paths.size() > 0){
			uploadFilePath = paths.get(0);
		}
		return uploadFilePath;
	}


	private void teacherPublishHomework() {
		UploadFileManager manager = new UploadFileManager();
		File uploadfile= new File(changeCompressPath());
		manager.upload(uploadfile, mUserId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A response with no resource id counts as failure. onFailure is called with a
				// null error and the raw body as the message.
				if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
					onFailure(null, responseInfo.result);
					return;
				}
				Log.e("peng", "onSuccess, responseInfo="
						+ responseInfo.toString());
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result="
							+ responseInfo.result);
					// The event is posted before finish so listeners receive the resource id while
					// this screen closes.
					sendSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mUploadButton.setEnabled(true);
					mLoading = false;
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传失败");
				// In teacher mode a failure keeps the activity open and re-enables the button, so
				// the user can retry.
				mUploadDialog.dismiss();
				mUploadButton.setEnabled(true);
				mLoading = false;
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					net.cylalix.app.eyu.log.Log.d("progress=" + 100L * current / total + "%");
					Log.e("peng", "onLoading, progress=" + 100L * current / total
							+ "%");
					// The 100L factor keeps the multiplication in long. For example, total 2048
					// and current 512 give 51200/2048 = 25.
					int progress = (int) (100L * current / total);
					mUploadDialog.setProgress(progress);
					// Reaching 100 marks the single file as done, matching the setTotal(1) set in
					// upLoadPic.
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}

	private void upLoadPic() {
		// A new dialog is created on each click. Disabling the button blocks a second upload while
		// this one runs.
		mUploadDialog = new UploadDialog(this, R.style.Loading);
		mUploadDialog.show();
		mUploadDialog.setTotal(1);
		mUploadButton.setEnabled(false);
		mLoading = true;
	}
	
	/**
	 * Used only by teacher mode. A listener gets the upload status, the server resource id under
	 * "work_pic", the original uncompressed local path under "path", and extra_type 1.
	 */
	private void sendSuccessMsg(String resource){
		if (mAbandoned) {
			return;
		}
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_status",
				HomeworkCreateActivity.UPLOAD_SUCCESS);
		String netPicId = WorkUtil.getResourceId(resource);
		// 资源id作为网络图片的下载标识
		mbBundle.putString("work_pic", netPicId);
		// path作为解析图片路径
		mbBundle.putString("path", mImgPath);
		mbBundle.putInt("extra_type", 1);
		EventBus.getDefault().post(mbBundle);
		// The toast appears only for a non-empty id, which the callers have already checked for.
		if (!TextUtils.isEmpty(netPicId)) {
			ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
		}
	}
	
	/**
	 * Shared by student and guidance modes. It posts a different Bundle shape, with the
	 * "SubmitSuccess" flag and "ResId", so listeners can tell it apart from the publish event.
	 */
	private void sendSubmitSuccessMsg(String resource){
		if (mAbandoned) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("SubmitSuccess", true);
		String netPicId = WorkUtil.getResourceId(resource);
		bundle.putString("ResId", netPicId);
		EventBus.getDefault().post(bundle);
		if(!TextUtils.isEmpty(netPicId)){
			ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
		}
	}
	
	private void studentCommitHomework() {
		UploadFileManager manager = new UploadFileManager();
		File uploadfile= new File(changeCompressPath());
		manager.commit(uploadfile, mUserId, mHwId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
							onFailure(null, responseInfo.result);
							return;
						}
						Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
						if (responseInfo != null) {
							Log.e("peng", "onSuccess, responseInfo.result="
									+ responseInfo.result);
							sendSubmitSuccessMsg(responseInfo.result);
							// Unlike teacher mode, this path does not re-enable the button,
							// because the activity finishes right after.
							mUploadDialog.dismiss();
							mLoading = false;
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("peng", "onFailure, error=" + msg);
						ToastUtil.showToast(ImagePreviewActivity.this,
								"图片文件上传失败");
						mUploadDialog.dismiss();
						// In student mode a failure closes the activity instead of allowing a
						// retry.
						finish();
						mLoading = false;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							net.cylalix.app.eyu.log.Log.d("progress=" + 100L * current / total + "%");
							Log.e("peng", "onLoading, progress=" + 100L * current / total
									+ "%");
							int progress = (int) (100L * current / total);
							mUploadDialog.setProgress(progress);
							if (progress == 100) {
								mUploadDialog.setCurrent(1);
							}
						}
						super.onLoading(total, current, isUploading);
					}

				});
	}
	
	// 通讯录老师帮发作业
	private void guidanceCommitHomework() {
		UploadFileManager manager = new UploadFileManager();
		File uploadfile= new File(changeCompressPath());
		// Same callback flow as student commit, but it sends mUserName and mPid instead of a
		// homework id.
		manager.guidanceCommit(uploadfile, mUserId, mUserName, mPid,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (TextUtils.isEmpty(WorkUtil.getResourceId(responseInfo.result))) {
							onFailure(null, responseInfo.result);
							return;
						}
						Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
						if (responseInfo != null) {
							Log.e("peng", "onSuccess, responseInfo.result="
									+ responseInfo.result);
							sendSubmitSuccessMsg(responseInfo.result);
							mUploadDialog.dismiss();
							mLoading = false;
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("peng", "onFailure, error=" + msg);
						ToastUtil.showToast(ImagePreviewActivity.this,
								"图片文件上传失败");
						mUploadDialog.dismiss();
						// A failure here also closes the activity.
						finish();
						mLoading = false;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							net.cylalix.app.eyu.log.Log.d("progress=" + 100L * current / total + "%");
							Log.e("peng", "onLoading, progress=" + 100L * current / total
									+ "%");
							int progress = (int) (100L * current / total);
							mUploadDialog.setProgress(progress);
							if (progress == 100) {
								mUploadDialog.setCurrent(1);
							}
						}
						super.onLoading(total, current, isUploading);
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is always consumed so an upload in progress can be confirmed first. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyBackClicked();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * Shared by the cancel button and the back key, so both behave the same during an upload.
	 */
	private void keyBackClicked() {
		if (mLoading) {
			showInterruptDialog();
		} else {
			finish();
		}
	}

	private void showInterruptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
		// Cancelling the confirmation re-shows the progress dialog and leaves mLoading true, so
		// the upload continues.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mUploadDialog != null) {
					mUploadDialog.show();
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is not cancelled here. Setting mAbandoned makes any later success
				// skip its event post, and clearing mLoading marks the screen as idle.
				mLoading = false;
				mAbandoned = true;
				finish();
			}
		});
		builder.show();
	}
}
