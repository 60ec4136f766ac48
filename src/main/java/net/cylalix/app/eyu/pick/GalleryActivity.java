/*
 * Shows the device's pictures in a grid once a background media-store query returns. The chosen
 * paths are kept in one ordered list that the grid's checkmarks, the button label and the upload
 * all read. Picking ends either with a result intent, or, for the upload actions, by compressing
 * every chosen picture in the background and sending the copies one at a time. Each success
 * removes its picture from the three lists before the next upload starts. A failure stops the
 * chain and leaves the pictures not yet sent still chosen.
 */
package net.cylalix.app.eyu.pick;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.work.HomeworkCreateActivity;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * The app's picture picker: a grid of the device's pictures (media store, newest first),
 * started by the app's own actions.
 * <ul>
 * <li>ACTION_PICK: one picture, returned as "single_path".</li>
 * <li>ACTION_MULTIPLE_PICK: up to "limit" pictures, returned as the String[] "all_path".</li>
 * <li>ACTION_MULTIPLE_PICK_TO_TEACHER_UPLOAD ("UserId"), _TO_STUDENT_UPLOAD ("UserId", "HwId"),
 * _TO_GUIDANCE_STUDENT_UPLOAD ("UserId", "userName", "pid"): up to "limit" pictures, compressed
 * and uploaded one after another. The teacher upload posts one EventBus Bundle per picture
 * (upload_status, work_pic, path, extra_type 1); the student uploads post one Bundle
 * (SubmitSuccess, ResId) when all are done.</li>
 * </ul>
 */
public class GalleryActivity extends BaseActivity {

	public static final String ACTION_PICK = "net.cylalix.app.eyu.ACTION_PICK";
	public static final String ACTION_MULTIPLE_PICK = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK";
	public static final String ACTION_TEACHER_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_UPLOAD";
	public static final String ACTION_STUDENT_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_UPLOAD";
	public static final String ACTION_GUIDANCE_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_GUIDANCE_STUDENT_UPLOAD";

	/**
	 * Set from the intent; a missing action is treated as ACTION_MULTIPLE_PICK.
	 */
	private String action;
	/**
	 * The most pictures that can be chosen: 1 for ACTION_PICK, otherwise the "limit" extra, or 9
	 * when that extra is absent.
	 */
	private int limit;
	private GalleryAdapter adapter;
	private Button btnOk;
	private TextView tvEmpty;
	/** Chosen picture paths, in the order they were chosen. */
	private ArrayList<String> selected = new ArrayList<String>();
	private UploadDialog mUploadDialog;
	/** Compressed copies still to upload, beside their original paths. */
	private List<String> uploadFiles;
	/**
	 * Kept in the same order and length as uploadFiles, so index 0 of both lists always refers to
	 * the picture being sent.
	 */
	private List<String> uploadPaths;
	/**
	 * The count at the start of the upload, from which the dialog's "current" number is worked out
	 * as entries leave uploadFiles.
	 */
	private int uploadTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		action = getIntent().getAction();
		if (action == null) {
			action = ACTION_MULTIPLE_PICK;
		}
		limit = ACTION_PICK.equals(action) ? 1 : getIntent().getIntExtra("limit", 9);

		((TextView) findViewById(R.id.title)).setText("选择图片");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_ok);
		// Hidden for a single pick, because tapping a picture returns at once.
		btnOk.setVisibility(isSingle() ? View.GONE : View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		// This must run after btnOk is assigned, since it reads it. With nothing chosen yet, it
		// sets the bare label and disables the button.
		updateButton();
		tvEmpty = (TextView) findViewById(R.id.tv_empty);

		GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
		adapter = new GalleryAdapter(this);
		gridGallery.setAdapter(adapter);
		// The two true flags pause image loading while the grid scrolls and while it flings.
		gridGallery.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCheck(adapter.getItem(position));
			}
		});

		// The media-store query stays in doInBackground; only onPostExecute touches the adapter
		// and the empty-state text.
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				return queryImages(GalleryActivity.this);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				adapter.addAll(result);
				tvEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * Paths of the pictures in the external media store, newest first. Never null.
	 */
	private List<String> queryImages(Context context) {
		List<String> paths = new ArrayList<String>();
		// Only the file-path column is read, newest first by DATE_ADDED. A null cursor gives an
		// empty list, and rows with an empty path are skipped.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path)) {
					paths.add(path);
				}
			}
			// Closed only after every row has been copied out.
			cursor.close();
		}
		return paths;
	}

	private boolean isSingle() {
		return ACTION_PICK.equals(action);
	}

	private boolean isUpload() {
		return ACTION_TEACHER_UPLOAD.equals(action) || ACTION_STUDENT_UPLOAD.equals(action)
				|| ACTION_GUIDANCE_UPLOAD.equals(action);
	}

	private void onCheck(String path) {
		// In single mode nothing is stored in selected; the tapped path is returned as
		// "single_path" and the screen closes.
		if (isSingle()) {
			Intent data = new Intent();
			data.putExtra("single_path", path);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// A second tap on a chosen picture removes it. With limit 9 and nine chosen, a tenth tap
		// only shows the toast, while tapping one of the nine drops the count to 8.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= limit) {
			ToastUtil.showToast(this, getString(R.string.zone_choose_pic_num, limit));
		} else {
			selected.add(path);
		}
		// The grid is redrawn because getView reads selected to draw each checkmark.
		adapter.notifyDataSetChanged();
		updateButton();
	}

	private void updateButton() {
		String text = isUpload() ? "上传" : "确定";
		// The count is added only when something is chosen. For example, an upload with 2 of 9
		// chosen shows 上传(2/9).
		btnOk.setText(selected.isEmpty() ? text : text + "(" + selected.size() + "/" + limit + ")");
		btnOk.setEnabled(!selected.isEmpty());
	}

	private void done() {
		// This guards against an empty selection even though the button is disabled while nothing
		// is chosen.
		if (selected.isEmpty()) {
			return;
		}
		if (!isUpload()) {
			Intent data = new Intent();
			data.putExtra("all_path", selected.toArray(new String[selected.size()]));
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// The button is disabled and the dialog can't be cancelled, so a second tap can't start a
		// parallel upload chain.
		btnOk.setEnabled(false);
		mUploadDialog = new UploadDialog(this, R.style.Loading);
		mUploadDialog.setCancelable(false);
		mUploadDialog.show();
		uploadTotal = selected.size();
		mUploadDialog.setTotal(uploadTotal);
		mUploadDialog.setCurrent(1);
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				return CompressImage.compressedImagesPaths(selected);
			}

			@Override
			protected void onPostExecute(ArrayList<String> files) {
				uploadFiles = files;
				// This copy is needed because onSuccess removes the sent path from both lists by
				// itself; a shared list would lose two entries per picture.
				uploadPaths = new ArrayList<String>(selected);
				uploadNext();
			}
		}.execute();
	}

	/** Uploads the first picture left; each success starts the next. */
	private void uploadNext() {
		// The upload always takes index 0. This relies on uploadFiles and uploadPaths staying the
		// same length and in the same order.
		File file = new File(uploadFiles.get(0));
		Intent intent = getIntent();
		String userId = intent.getStringExtra("UserId");
		UploadFileManager manager = new UploadFileManager();
		UploadCallback callback = new UploadCallback();
		if (ACTION_TEACHER_UPLOAD.equals(action)) {
			manager.upload(file, userId, callback);
		} else if (ACTION_STUDENT_UPLOAD.equals(action)) {
			manager.commit(file, userId, intent.getStringExtra("HwId"), callback);
		} else {
			manager.guidanceCommit(file, userId, intent.getStringExtra("userName"), intent.getStringExtra("pid"), callback);
		}
	}

	private class UploadCallback extends RequestCallBack<String> {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The percentage is computed in long before the cast, and the check skips an unknown
			// total of 0. For example, total 2000 with current 500 gives 25.
			if (isUploading && total > 0) {
				mUploadDialog.setProgress((int) (current * 100 / total));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String resId = WorkUtil.getResourceId(responseInfo.result);
			// The original path is taken from uploadPaths, not the compressed copy, so events and
			// the selection refer to the file the user picked.
			String path = uploadPaths.remove(0);
			uploadFiles.remove(0);
			selected.remove(path);
			if (ACTION_TEACHER_UPLOAD.equals(action)) {
				Bundle bundle = new Bundle();
				bundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
				bundle.putString("work_pic", resId);
				bundle.putString("path", path);
				bundle.putInt("extra_type", 1);
				EventBus.getDefault().post(bundle);
			}
			// When pictures remain, the progress bar resets and the number shown advances. With 3
			// in total and 2 left, it shows 3 - 2 + 1 = 2.
			if (!uploadFiles.isEmpty()) {
				mUploadDialog.setProgress(0);
				mUploadDialog.setCurrent(uploadTotal - uploadFiles.size() + 1);
				uploadNext();
				return;
			}
			// Student and guidance uploads post a single event after the last picture, and it
			// carries only that last picture's resId.
			if (!ACTION_TEACHER_UPLOAD.equals(action)) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("SubmitSuccess", true);
				bundle.putString("ResId", resId);
				EventBus.getDefault().post(bundle);
			}
			mUploadDialog.dismiss();
			ToastUtil.showToast(GalleryActivity.this, "图片文件上传成功");
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The pictures not sent stay chosen, so the upload can be tried again.
			mUploadDialog.dismiss();
			// This relabels the button with the pictures still chosen and enables it again when
			// any remain.
			adapter.notifyDataSetChanged();
			updateButton();
			ToastUtil.showToast(GalleryActivity.this, "图片文件上传失败");
		}
	}

	private class GalleryAdapter extends ArrayAdapter<String> {
		/**
		 * Images are kept in the memory cache and turned by their EXIF orientation. RGB_565 uses
		 * two bytes per pixel instead of four, which halves thumbnail memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		public GalleryAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field is set again below for the current path.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, null);
			}
			String path = getItem(position);
			ImageView imgQueue = ViewHolder.get(convertView, R.id.imgQueue);
			ImageView imgSelected = ViewHolder.get(convertView, R.id.imgQueueMultiSelected);
			ImageLoader.getInstance().displayImage("file://" + path, imgQueue, options);
			// The checkbox shows only in multi-pick modes, ticked when the path is in selected.
			if (isSingle()) {
				imgSelected.setVisibility(View.GONE);
			} else {
				imgSelected.setVisibility(View.VISIBLE);
				imgSelected.setImageResource(selected.contains(path) ? R.drawable.icon_cbox_true
						: R.drawable.icon_cbox_false);
			}
			return convertView;
		}
	}
}
