/*
 * Lets a post be added straight to a chosen earlier grade section. onCreate reads that section
 * from the intent extra, puts its grade in the title and locks the range boxes. onPublish turns
 * the composed Bundle into one upload through ArchivesPublishManager. Its listener closes the
 * progress dialog whatever the outcome. Only a result code of "1111" counts as success, which
 * deletes the temporary picture files and closes the screen; a null result, any other code or an
 * error goes to failed().
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishManager;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 补记: adds a post to an earlier grade section of the user's own growth record (the ArchivesGood
 * extra). Composed as in ArchivesPublishActivity, but sent at once to the section
 * (ARCHIVES_ADDSECTIONSHOW) and shown only in 成长秀.
 */
public class ArchivesPublishHistoryActivity extends ArchivesPublishActivity {

	/**
	 * The section the post is added to. It is null when the intent has no such extra; the title
	 * then keeps its default, and onPublish falls back to the Bundle's gradeSectionId.
	 */
	private ArchivesGood mArchivesGood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArchivesGood = (ArchivesGood) getIntent().getSerializableExtra(ArchivesGood.class.getSimpleName());
		if (mArchivesGood != null) {
			((TextView) findViewById(R.id.title)).setText("补记 " + mArchivesGood.getGrade());
		}
		((CheckBox) findViewById(R.id.cb_group)).setChecked(true);
		((CheckBox) findViewById(R.id.cb_class)).setChecked(false);
		// The group box is forced on and the class box off before the range row is hidden, so the
		// user cannot change where the post is shown.
		findViewById(R.id.layout_range).setVisibility(View.GONE);
	}

	@Override
	protected void onPublish(Bundle archive) {
		// Compressed picture paths. The same list is deleted after a success, and whether it is
		// empty chooses the picture upload or the text-only upload below.
		final ArrayList<String> files = archive.getStringArrayList("tempImagesPath");
		// Example: an ArchivesGood whose grade is "G3" sends "G3", whatever gradeSectionId the
		// Bundle carries.
		String gradeSectionId = mArchivesGood != null ? mArchivesGood.getGrade() : archive.getString("gradeSectionId");
		String publisherName = ArchivesPublishService.toListStr(archive.getString("publisherName"));
		String publisherId = ArchivesPublishService.toListStr(archive.getString("publisherId"));
		// contentType is kept as an int in the Bundle but sent as its decimal string, so 5 is sent
		// as "5".
		String contentType = String.valueOf(archive.getInt("contentType"));

		ArchivesPublishManager manager = new ArchivesPublishManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnEnd(ArchivesResponse result) {
				dismissdialog();
				// Success needs both a non-null result and exactly "1111". Any other code counts
				// as a failure and leaves the temporary files on disk.
				if (result != null && "1111".equals(result.getResult())) {
					CompressImage.delfile(files);
					ToastUtil.showToast(ArchivesPublishHistoryActivity.this, "发表成功");
					finish();
				} else {
					failed();
				}
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				failed();
			}
		});
		// Shown before the request starts; OnEnd and OnError both dismiss it.
		showDialog("正在发送");
		// A null or empty list takes the log upload, which sends journeyTemplate in place of
		// files.
		if (files != null && !files.isEmpty()) {
			manager.publishArchivesHisPic(archive.getString("id"), archive.getString("groupShowType_"),
					archive.getString("groupShowName_"), archive.getString("classVo_"), archive.getString("schoolId"),
					archive.getString("schoolName"), gradeSectionId, publisherName, publisherId,
					archive.getString("publishContent"), archive.getString("publishType"), archive.getString("userType"),
					contentType, files);
		} else {
			manager.publishArchivesHisLog(archive.getString("id"), archive.getString("groupShowType_"),
					archive.getString("groupShowName_"), archive.getString("classVo_"), archive.getString("schoolId"),
					archive.getString("schoolName"), gradeSectionId, publisherName, publisherId,
					archive.getString("publishContent"), archive.getString("publishType"), archive.getString("userType"),
					contentType, archive.getString("journeyTemplate"));
		}
	}

	/**
	 * Shared by a bad result code and a transport error: a toast, then the parent's
	 * resetSending().
	 */
	private void failed() {
		ToastUtil.showToast(this, "发表失败");
		resetSending();
	}
}
