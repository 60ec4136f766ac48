/*
 * Shows the signed-in user's profile and lets the user change their password or replace their head
 * photo. The user object read in onCreate feeds the school, class and child-id lookups, so it must
 * be loaded before initView runs. A new head photo flows from the action sheet to the camera
 * screen or an in-app picker, then to the system cropper, which writes to tempFile. The crop
 * result is compressed, uploaded as JSON, and on success saved locally while the cached head
 * images are evicted. onResume reloads the small head each time the screen shows, and its outcome
 * sets mLoadHeadFlag, which decides whether tapping the photo opens the viewer.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PersonFourPictures;
import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.UpLoadManager;
import net.cylalix.app.eyu.manager.ValidatePasswordManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImageActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class UserInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes that route results in onActivityResult; CROP_FROM_IMAGE is also the code
	 * startImagePick uses, so both sources end in the same crop branch.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_FROM_IMAGE = 3;
	private TextView tv_diandi, tv_jy, tv_school;
	private View layoutHomePage, layoutChangePwd, layoutClass, layout_extra;
	private TextView title;
	private ImageButton leftBtn;
	private JyUser jyUser;
	private RoundedImageView iv_photo;
	private LinearLayout settings_photo;
	private Dialog imageDialog;
	private TextView extra_tv;
	private TextView s_extra;
	private DaoSession daoSession;
	private ArchivesShowDao mArchivesShowDao;
	/**
	 * Target of the running crop: set in startActionCrop, kept across recreation through the saved
	 * state, and read when CROP_FROM_IMAGE returns; null until a crop has started.
	 */
	private File tempFile = null;
	private LinearLayout mContentLL;
	/**
	 * Filled from the JSON reply in getFourPicData and read only by setFourPicData.
	 */
	PersonFourPictures mFourPictures;
	/**
	 * Starts false and becomes true only when onResume's head load completes, so a tap before the
	 * load finishes, or after it fails, shows a toast instead of the viewer.
	 */
	private boolean mLoadHeadFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_user_info);
		// initView and getFourPicData dereference this object, so a missing stored user fails at
		// the first getter call rather than here.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		initView();
		setupView();
		getFourPicData();
	}

	/**
	 * A screen recreated while the cropper is in front gets back the file the crop writes to. The
	 * key must match onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String path = savedInstanceState.getString("tempFile");
		if (path != null) {
			tempFile = new File(path);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_settings_profile);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Dims the photo while pressed and restores it on release; returning false leaves
				// the event unconsumed, so the click listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_photo.setAlpha(180);
				} else if (MotionEvent.ACTION_UP == event.getAction())
					iv_photo.setAlpha(255);
				return false;
			}
		});
		iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(mLoadHeadFlag){
				List<String> new_images = new ArrayList<String>();
				// The viewer gets a one-element JSON list holding the large head URL for this
				// person, at index 0; the thumbnail itself is loaded from the small-head URL in
				// onResume.
				new_images.add(HttpActions.QUERYHEADBYID+EyuPreference.I().getPersonId());
				Gson gson = new Gson();
				Intent intent = new Intent(UserInfoActivity.this, ArchivesImageActivity.class);
				ArchivesShow archivesShow = new ArchivesShow();
				archivesShow.setPicUrl(gson.toJson(new_images));
				intent.putExtra("index", 0);
				intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
				startActivity(intent);
				}else{
					Toast.makeText(UserInfoActivity.this, "头像还没有设置，请先设置头像！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		settings_photo = (LinearLayout) findViewById(R.id.settings_photo);
		settings_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field so the action-sheet buttons, handled in this activity's onClick,
				// can dismiss it.
				imageDialog = startImageDialog();
			}
		});

		tv_diandi = (TextView) findViewById(R.id.s_dd_account);
		tv_jy = (TextView) findViewById(R.id.s_jyy_account);
		tv_school = (TextView) findViewById(R.id.s_school);
		layoutHomePage = findViewById(R.id.settings_homepage);
		layoutChangePwd = findViewById(R.id.settings_change_pwd);
		layoutClass = findViewById(R.id.settings_extra);
		extra_tv = (TextView) findViewById(R.id.extra_tv);
		s_extra = (TextView) findViewById(R.id.s_extra);
		mContentLL = (LinearLayout) findViewById(R.id.list_four_pic);
		findViewById(R.id.zone_linear).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toGrowUp();
			}
		});

		layoutHomePage.setOnClickListener(mSettingClickListener);
		layoutChangePwd.setOnClickListener(mSettingClickListener);

		tv_school.setText(jyUser.getOrganame());
		// Teachers get a clickable row leading to their classes and subjects. Parents and students
		// see their class name with the row's drawables cleared, and no click listener is set. Any
		// other user type leaves the row untouched.
		if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
			extra_tv.setText(R.string.settings_extra);
			layoutClass.setOnClickListener(mSettingClickListener);
		} else if (UserType.PARENT.toString().equals(EyuPreference.I().getUserType())
				|| UserType.STUDENT.toString().equals(EyuPreference.I().getUserType())) {
			extra_tv.setText(R.string.settings_extra1);
			s_extra.setText(jyUser.getClassname());
			s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void toGrowUp() {
		String childId = "";
		// The child id comes from the first parsed child only. For example, a parent with two
		// children passes the first child's id, while a user with no children passes an empty
		// string.
		List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
		if (jyUsers != null && jyUsers.size() != 0) {
			JyUser childJyUser = jyUsers.get(0);
			childId = childJyUser.getPersonid();
		}
		ArchivesGroupUpActivity.launch(UserInfoActivity.this, jyUser.getPersonid(), jyUser.getUsertype(),
				jyUser.getName(), childId);
	}

	private void queryGroupUpData() {
		daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();

		List<String> typeList = new ArrayList<String>();
		typeList.add("6");
		String other = new Gson().toJson(typeList);
		String childId = "";
		List<JyUser> users = JyUserPaserManager.parser(jyUser.getChilds());
		if (users != null && users.size() != 0) {
			JyUser child = users.get(0);
			childId = child.getPersonid();
		}
		qb.where(ArchivesShowDao.Properties.PublisherChildId.eq(childId));
		qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%1%"),
				ArchivesShowDao.Properties.GroupShowType.eq(other)));
		qb.where(ArchivesShowDao.Properties.Delete.eq(false),
				ArchivesShowDao.Properties.isFromNet.eq(true));
		qb.offset(0);
		qb.limit(1);
		qb.orderDesc(ArchivesShowDao.Properties.PublishDate);
	}

	private OnClickListener mSettingClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id: the class row opens the subject screen with the teacher's
			// subject list, and the password row opens the check dialog; any other id does
			// nothing.
			switch (v.getId()) {
			case R.id.settings_extra: {
				Intent intent = new Intent(UserInfoActivity.this, ClassSubjectActivity.class);
				intent.putExtra("teachesubjectlist", jyUser.getTeachesubjectlist());
				startActivity(intent);
			}
				break;
			case R.id.settings_change_pwd:
				changePassword();
				break;
			}
		}
	};

	private void changePassword() {
		// show() runs before setContentView because an AlertDialog installs its own layout when it
		// is first shown, which would replace content set earlier.
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.dialog_change_pwd);
		final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});

		window.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validatePassword(delDialog, editText.getText().toString());
			}
		});

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
		// Makes the dialog 90% of the display width; on a 1080 px wide screen that is (int) 972.0
		// = 972 px.
		layoutParams.width = (int) (display.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}

	private void validatePassword(final AlertDialog delDialog, String pwd) {
		// Empty input is rejected locally with a toast, and nothing is sent to the server.
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getBaseContext(), R.string.settings_pwd_not_empty, Toast.LENGTH_SHORT).show();
		} else {
			ValidatePasswordManager manager = new ValidatePasswordManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					// Only a non-empty error message hides the progress dialog and shows a toast.
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(String result) {
					dismissdialog();
					// The server answers "1" when the old password matches, which closes the
					// dialog and opens the change screen; "0" keeps the dialog open with a toast,
					// and any other reply only hides the progress dialog.
					if ("1".equals(result)) {
						delDialog.dismiss();
						startActivity(new Intent(UserInfoActivity.this, ChangePasswordActivity.class));
					} else if ("0".equals(result)) {
						Toast.makeText(getBaseContext(), R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			manager.validate(EyuPreference.I().getAccount(), pwd);
		}
	}

	private Dialog startImageDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_popup_window, null);
		// Action sheet pinned to the bottom edge at full width; its three buttons share this
		// activity's click handler.
		Dialog dialog = new Dialog(UserInfoActivity.this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.show();
		Button camera_btn = (Button) view.findViewById(R.id.camera_btn);
		Button local_img_btn = (Button) view.findViewById(R.id.local_img_btn);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		camera_btn.setOnClickListener(this);
		local_img_btn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return dialog;
	}

	private void setupView() {
		// Both account rows show the same stored account string.
		tv_diandi.setText(EyuPreference.I().getAccount());
		tv_jy.setText(EyuPreference.I().getAccount());
		// Re-reads the stored user into a local that shadows the field; only the school name is
		// taken from it.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		tv_school.setText(jyUser.getOrganame());
	}

	void getFourPicData() {
		AjaxParams params = new AjaxParams();
		// Asks the server for the latest 4 pictures published by this user; the progress dialog
		// opened in onStart is closed on both success and failure.
		params.put("publisherId", jyUser.getPersonid());
		params.put("num", "4");
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.USER_LATEST_FOUR_PIC, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String result) {
				dismissdialog();
				Log.d(result);
				// An empty reply leaves the picture strip empty with no message.
				if (!TextUtils.isEmpty(result)) {
					Gson mgGson = new Gson();
					mFourPictures = mgGson.fromJson(result, PersonFourPictures.class);
					setFourPicData();
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(UserInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			};
		});
	}

	void setFourPicData() {
		// A null object, a null list or an empty list adds nothing; otherwise one view is appended
		// per URL, so a second call would add views after the existing ones instead of replacing
		// them.
		if (mFourPictures == null || mFourPictures.getUrls() == null || mFourPictures.getUrls().size() == 0)
			return;
		System.out.println("mFourPictures.getUrls()=" + mFourPictures.getUrls().size());
		for (String url : mFourPictures.getUrls()) {
			ImageView imageview = new ImageView(this);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageview.setBackgroundColor(Color.parseColor("#e0e0e0"));

			// Sizes are raw pixels, not dp: each tile is 100 px square with 12 px on each side, so
			// it takes 124 px of row width, and four tiles take 496 px.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 100);
			param.leftMargin = 12;
			param.rightMargin = 12;
			param.topMargin = 4;
			param.bottomMargin = 4;
			imageview.setLayoutParams(param);

			// Loading is asynchronous, so the grey background shows until each image arrives.
			ImageLoader.getInstance().displayImage(url, imageview);
			mContentLL.addView(imageview);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored in every branch, leaving tempFile as it was.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case PICK_FROM_CAMERA:
			// The camera screen returns the saved photo's path in "image_path"; no path means no
			// crop is started.
			String cameraPath = data.getStringExtra("image_path");
			if (cameraPath != null) {
				startActionCrop(new File(cameraPath));
			}
			break;

		case PICK_FROM_FILE:
			// The picker returns the chosen file in "single_path"; a null or empty value is
			// skipped.
			String path = data.getStringExtra("single_path");
			if (!TextUtils.isEmpty(path)) {
				startActionCrop(new File(path));
			}
			break;

		// The cropper writes its result to tempFile, which startActionCrop sets and a recreated
		// screen gets back from its saved state. The returned extras only gate this branch;
		// the image itself is read from the file.
		case CROP_FROM_IMAGE:
			Bundle extras = data.getExtras();
			if (extras != null) {
				try {
					// The crop is first compressed to a new file. All of its bytes are read for
					// the upload body, and a bitmap is decoded from the same file for local
					// display after success.
					String newPath = CompressImage.newImagesPath(tempFile.getAbsolutePath());
					RandomAccessFile photoFile = new RandomAccessFile(newPath, "r");

					int filesize = (int) photoFile.length();
					byte[] content = new byte[filesize];
					photoFile.seek(0);
					photoFile.read(content);

					final Bitmap bitmap = BitmapFactory.decodeFile(newPath);
					UserHeadLogo userHeadLogo = new UserHeadLogo();
					userHeadLogo.setDiandiNo(EyuPreference.I().getPersonId());
					userHeadLogo.setLargeLogo(content);
					// upload serialises the logo to a JSON string before this call returns, and
					// the bitmap is already in memory, so the compressed file can be closed and
					// deleted right after.
					upLoadHead(userHeadLogo, bitmap);

					photoFile.close();
					CompressImage.deleteFile(new File(newPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}

	private void upLoadHead(UserHeadLogo userHeadLogo, final Bitmap photo) {
		UpLoadManager manager = new UpLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// As with the password check, only a non-empty error hides the progress dialog and
				// shows the failure toast.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only a reply of "1" counts as success; anything else shows the failure toast,
				// and the old photo stays in place.
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					// The local copy is stored as <person id>.jpg in the user photo folder, and
					// its path is saved under "photoUrl".
					String path = LocalFileControl.getInstance(UserInfoActivity.this).getUserPhotoPath() + "/"
							+ EyuPreference.I().getPersonId() + ".jpg";
					iv_photo.setImageBitmap(photo);
					ImageFile imgFile = new ImageFile();
					imgFile.writeBitmapToFile(photo, path, Bitmap.CompressFormat.JPEG, 50 * 1024);

					EyuPreference.I().putString("photoUrl", path);

					// 更新图片缓存
					MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
					DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
					// Evicts the local file URI and both remote head URLs for this person from the
					// memory and disk caches. This makes the next load, such as onResume's
					// small-head request, fetch the new image instead of the stale one.
					MemoryCacheUtils.removeFromCache("file://" + path, memoryCache);
					DiskCacheUtils.removeFromCache("file://" + path, diskCache);

					MemoryCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + EyuPreference.I().getPersonId(),
							memoryCache);
					DiskCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + EyuPreference.I().getPersonId(),
							diskCache);
					MemoryCacheUtils.removeFromCache(HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(),
							memoryCache);
					DiskCacheUtils.removeFromCache(HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(),
							diskCache);
					// Tells subscribers on the default bus to refresh after the head changes.
					EventBus.getDefault().post(ArchivesUtil.getRefreshMainBundle());
				} else {
					Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});

		manager.upload(new Gson().toJson(userHeadLogo));
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored and the output is the full,
		// uncompressed-quality image.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 裁剪
	 * 
	 * @param photoFile
	 */
	private void startActionCrop(File photoFile) {

		// Asks the system cropper for a square (1:1) scaled crop of the given file. The result is
		// written to a file through EXTRA_OUTPUT, not returned inline in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// Every crop reuses the same tmpCrop.jpg path, overwriting the last one. The field is set
		// before launching so that onSaveInstanceState can keep it if this screen is destroyed
		// while the cropper is in front.
		tempFile = new File(LocalFileControl.getInstance(UserInfoActivity.this).getUserPhotoPath() + "/tmpCrop.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
		startActivityForResult(intent, CROP_FROM_IMAGE);
	}

	/**
	 * 从相机获取
	 */
	private void startActionCamera() {
		Intent intent = new Intent(UserInfoActivity.this, UseCameraActivity.class);
		// The camera screen's result returns as PICK_FROM_CAMERA and goes straight on to cropping.
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * 从相册中获取
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");// 个性化定制的信息
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_FROM_IMAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from an upload shows the new head once the caches
		// were cleared. Completion sets the flag and clears the placeholder background; failure
		// clears the flag; a cancelled load leaves the flag as it was.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(),
				iv_photo, EyuApplication.defaultOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mLoadHeadFlag = false;
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mLoadHeadFlag = true;
						iv_photo.setBackgroundDrawable(null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		// Each action-sheet button first dismisses the sheet if it is showing, then starts its
		// source; cancel only dismisses it.
		switch (v.getId()) {
		case R.id.camera_btn:
			if (imageDialog != null && imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
			startActionCamera();
			break;

		case R.id.local_img_btn:
			if (imageDialog != null && imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
			// Uses the app's own pick action, whose result comes back as PICK_FROM_FILE with the
			// file path in "single_path".
			Intent intent = new Intent("net.cylalix.app.eyu.ACTION_PICK");
			startActivityForResult(intent, PICK_FROM_FILE);
			break;

		case R.id.cancel:
			if (imageDialog != null && imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

}
