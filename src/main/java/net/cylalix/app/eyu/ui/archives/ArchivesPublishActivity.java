/*
 * onCreate reads the stored user and user type, then shapes one screen for both modes: the picture
 * strip for posts, the template chooser for logs, and range checkboxes for everyone except
 * educators. Chosen pictures build up in photos, each shown as a thumbnail that removes itself
 * when tapped. send validates, blocks repeats with the sending flag and compresses off the main
 * thread. buildArchive then packs the post, and onPublish starts the service and finishes. Both
 * are protected, so a subclass can change publishing and re-enable sending.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 发表: composes a growth-album post. The "type" extra 0 (default) is a post with up to 9
 * pictures from the gallery picker; 1 is a log (text on a chosen background template). The user
 * picks where it shows (成长秀 and/or 班级秀; an educator's posts go to 校园秀). Sending compresses
 * the pictures, hands the post as the "archive" Bundle to ArchivesPublishService, and returns the
 * same Bundle with result code 100, which the feed screens add as a local, unsent row.
 */
public class ArchivesPublishActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This is not RESULT_OK, so callers must check for this exact code.
	 */
	public static final int RESULT_PUBLISHED = 100;
	/**
	 * Request code for the picture picker; results with other codes are ignored.
	 */
	private static final int PICK_IMAGES = 1;
	private static final int MAX_PICTURES = 9;
	/**
	 * The template number cycles through 1 to this value.
	 */
	private static final int TEMPLATE_COUNT = 4;

	/**
	 * Read once in onCreate from the stored "eyu.user" object; buildArchive and classVos use it
	 * without a null check.
	 */
	protected JyUser jyUser;
	protected String userType;
	private int type;
	private EditText et_content;
	private LinearLayout layout_pics;
	private TextView tv_template;
	private CheckBox cb_group;
	private CheckBox cb_class;
	/**
	 * File paths in the order they were picked, with no duplicates and at most MAX_PICTURES
	 * entries.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	/** Template number "1" to "4". */
	private int template = 1;
	/**
	 * Set when a send starts and cleared only by resetSending, so taps during compression do
	 * nothing.
	 */
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_publish);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		userType = EyuPreference.I().getUserType();
		// Any value other than 1 is treated as a picture post.
		type = getIntent().getIntExtra("type", 0);
		boolean isLog = type == 1;

		((TextView) findViewById(R.id.title)).setText(isLog ? (isPupilSide() ? "写日记" : "写日志") : "发表");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		layout_pics = (LinearLayout) findViewById(R.id.layout_pics);
		findViewById(R.id.layout_pic).setVisibility(isLog ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_add_pic).setOnClickListener(this);
		tv_template = (TextView) findViewById(R.id.tv_template);
		tv_template.setVisibility(isLog ? View.VISIBLE : View.GONE);
		tv_template.setOnClickListener(this);
		// Runs for picture posts too, so the hidden template view already shows template 1.
		showTemplate();

		cb_group = (CheckBox) findViewById(R.id.cb_group);
		cb_class = (CheckBox) findViewById(R.id.cb_class);
		// Educators always publish to 校园秀, so they never see the range checkboxes.
		findViewById(R.id.layout_range).setVisibility(
				UserType.EDUCATOR.toString().equals(userType) ? View.GONE : View.VISIBLE);
	}

	/** Parents and students write a diary (日记) rather than a log (日志). */
	private boolean isPupilSide() {
		// User types are compared by the enum's toString text.
		return UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType);
	}

	private void showTemplate() {
		tv_template.setText("背景模板 " + template);
		tv_template.setBackgroundResource(ArchivesTemplate.getItemTemplate(String.valueOf(template)));
	}

	private void showPictures() {
		layout_pics.removeAllViews();
		// Thumbnails are 64dp square with a gap of a sixteenth of that; at density 2 that means
		// 128px thumbnails with 8px gaps.
		int size = DisplayUtil.dip2px(this, 64);
		for (final String path : photos) {
			ImageView picture = new ImageView(this);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 16;
			layout_pics.addView(picture, lp);
			ImageLoader.getInstance().displayImage("file://" + path, picture, EyuApplication.defaultOptions());
			// A tap takes the picture out again.
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing by value drops this path, then the whole strip is rebuilt so the
					// views match photos again.
					photos.remove(path);
					showPictures();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
			// "all_path" is the string array the multiple-pick screen returns.
			String[] paths = data.getStringArrayExtra("all_path");
			if (paths != null) {
				for (String path : paths) {
					// Skips empty paths and duplicates and stops at the limit; with 7 already
					// chosen and 4 new picks, only the first 2 new ones are kept.
					if (!TextUtils.isEmpty(path) && !photos.contains(path) && photos.size() < MAX_PICTURES) {
						photos.add(path);
					}
				}
				showPictures();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_add_pic:
			if (photos.size() >= MAX_PICTURES) {
				ToastUtil.showToast(this, getString(R.string.zone_choose_pic_num, MAX_PICTURES));
			} else {
				Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK");
				// The picker is told how many more pictures are allowed, for example 9 − 3 = 6.
				intent.putExtra("limit", MAX_PICTURES - photos.size());
				startActivityForResult(intent, PICK_IMAGES);
			}
			break;
		case R.id.tv_template:
			// Cycles 1→2→3→4→1; from template 4, 4 % 4 + 1 = 1.
			template = template % TEMPLATE_COUNT + 1;
			showTemplate();
			break;
		case R.id.rightBtn2:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		final String content = et_content.getText().toString().trim();
		// A log has no picture area, so it needs text; a post needs text or at least one picture.
		if (TextUtils.isEmpty(content) && photos.isEmpty()) {
			ToastUtil.showToast(this, type == 1 ? "请输入内容" : "请输入内容或添加图片");
			return;
		}
		final boolean educator = UserType.EDUCATOR.toString().equals(userType);
		if (!educator && !cb_group.isChecked() && !cb_class.isChecked()) {
			ToastUtil.showToast(this, "请选择发布范围");
			return;
		}
		// Drops repeated taps while a send is still in progress.
		if (sending) {
			return;
		}
		sending = true;
		// The checkbox states are captured now, so the background callback uses what was checked
		// when Send was tapped.
		final boolean toGroup = cb_group.isChecked();
		final boolean toClass = cb_class.isChecked();
		showDialog("正在处理图片");
		new AsyncTask<Void, Integer, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// Runs off the main thread; the returned paths go into the post as tempImagesPath.
				return CompressImage.compressedImagesPaths(photos);
			}

			@Override
			protected void onPostExecute(ArrayList<String> tempImagesPath) {
				// Back on the main thread: the dialog closes before the post is built and handed
				// off.
				dismissdialog();
				onPublish(buildArchive(content, tempImagesPath, educator, toGroup, toClass));
			}
		}.execute();
	}

	/**
	 * The post as ArchivesPublishService and the feed screens read it.
	 */
	private Bundle buildArchive(String content, ArrayList<String> tempImagesPath, boolean educator,
			boolean toGroup, boolean toClass) {
		List<String> showTypes = new ArrayList<String>();
		List<String> showNames = new ArrayList<String>();
		// Educators always get type "6". Others get "1" for 成长秀 and "2" for 班级秀; ticking both
		// gives ["1","2"] and ["成长秀","班级秀"].
		if (educator) {
			showTypes.add("6");
			showNames.add("校园秀");
		} else {
			if (toGroup) {
				showTypes.add("1");
				showNames.add("成长秀");
			}
			if (toClass) {
				showTypes.add("2");
				showNames.add("班级秀");
			}
		}
		Gson gson = new Gson();
		Bundle archive = new Bundle();
		// A fresh random id for each post, so two posts with identical content still differ.
		archive.putString("id", UUID.randomUUID().toString());
		// Both the original picture paths and the compressed paths travel in the Bundle.
		archive.putStringArrayList("photos", photos);
		archive.putStringArrayList("tempImagesPath", tempImagesPath);
		// 1 a picture post; a text post is a diary (3) for parents and students, else a log (2).
		archive.putInt("contentType", !tempImagesPath.isEmpty() ? 1 : (isPupilSide() ? 3 : 2));
		archive.putString("groupShowType_", gson.toJson(showTypes));
		archive.putString("groupShowName_", gson.toJson(showNames));
		// The class list is sent only when a non-educator chose 班级秀; otherwise this is an empty
		// string.
		archive.putString("classVo_", !educator && toClass ? gson.toJson(classVos()) : "");
		archive.putString("schoolId", jyUser.getOrgid());
		archive.putString("schoolName", jyUser.getOrganame());
		// Appending "" turns the grade into a string whatever its type.
		archive.putString("gradeSectionId", jyUser.getGrade() + "");
		archive.putString("publisherName", jyUser.getName());
		archive.putString("publisherId", jyUser.getPersonid());
		archive.putString("publishContent", content);
		archive.putString("publishType", "");
		archive.putString("userType", userType);
		archive.putString("journeyTemplate", String.valueOf(template));
		// Marks the row as built on the device rather than loaded from the network.
		archive.putBoolean("isFromNet", false);
		archive.putBoolean("isSendSuccess", true);
		return archive;
	}

	/** A teacher's classes; a parent's or student's one class (named after the child for a parent). */
	private List<ClassVo> classVos() {
		List<ClassVo> classVos = new ArrayList<ClassVo>();
		// Teachers list every class from their class entities. Others get one entry only when they
		// have a class id, so the list can come back empty.
		if (UserType.TEACHER.toString().equals(userType)) {
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(jyUser.getClassEntitys());
			if (classEntities != null) {
				for (ClassEntity classEntity : classEntities) {
					ClassVo classVo = new ClassVo();
					classVo.setClassId(classEntity.getClassId());
					classVo.setClassName(classEntity.getClassName());
					classVos.add(classVo);
				}
			}
		} else if (!TextUtils.isEmpty(jyUser.getClassid())) {
			ClassVo classVo = new ClassVo();
			classVo.setClassId(jyUser.getClassid());
			// For a parent, the class entry is named after the child rather than the class.
			classVo.setClassName(UserType.PARENT.toString().equals(userType) ? jyUser.getChildName() : jyUser.getClassname());
			classVos.add(classVo);
		}
		return classVos;
	}

	/** Lets the user send again after a failed publish. */
	protected void resetSending() {
		sending = false;
	}

	/**
	 * Publishes in the background through ArchivesPublishService and hands the post back to the
	 * caller.
	 */
	protected void onPublish(Bundle archive) {
		// The service carries on publishing after this screen finishes; the caller gets the same
		// Bundle through setResult, which runs before finish.
		Intent service = new Intent(this, ArchivesPublishService.class);
		service.putExtra("archive", archive);
		startService(service);
		Intent data = new Intent();
		data.putExtra("archive", archive);
		setResult(RESULT_PUBLISHED, data);
		finish();
	}
}
