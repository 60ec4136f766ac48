package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.DateUtil;

/**
 * 日志详情: the whole text of a log or diary post (the ArchivesShow extra) on its template
 * background, with its publisher and date.
 */
public class ArchivesLogDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_log_detail);
		((TextView) findViewById(R.id.title)).setText("日志详情");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArchivesShow show = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
		if (show == null) {
			return;
		}
		// Publisher names are stored as a JSON array such as ["name"].
		String name = show.getPublisherName();
		if (name != null) {
			name = name.replace("[\"", "").replace("\"]", "").replace("\",\"", ",");
		}
		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_date)).setText(DateUtil.getArchivesDateStr(this, show.getShareDate()));
		((TextView) findViewById(R.id.tv_log)).setText(show.getPublishContent());
		findViewById(R.id.layout_template).setBackgroundResource(
				ArchivesTemplate.getItemTemplate(show.getJourneyTemplate()));
	}
}
