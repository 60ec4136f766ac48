package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.GuideActivity;
import net.cylalix.app.eyu.utils.HttpActions;

public class AboutActivity extends BaseActivity {

	private TextView title;
	private ImageButton leftBtn;
	private TextView appGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		initUI();
	}

	private void initUI() {

		TextView tv_top = (TextView) findViewById(R.id.tv_top);
		TextView tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		TextView tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		// The flag picks between two string sets; all three views are always filled from the same
		// set.
		if (HttpActions.IS_DIANDI) {
			tv_introduce.setText(getString(R.string.app_introduce_diandi100));
			tv_top.setText(getString(R.string.app_android_diandi100));
			tv_bottom.setText(getString(R.string.app_copyright_diandi100));
		} else {
			tv_introduce
					.setText(getString(R.string.app_introduce_jiaxiaobang));
			tv_top.setText(getString(R.string.app_android_jiaxiaobang));
			tv_bottom.setText(getString(R.string.app_copyright_jiaxiaobang));
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_about);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		appGuide = (TextView) findViewById(R.id.appGuide);
		appGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						GuideActivity.class);
				// GuideActivity receives "gone" set to true when opened from here.
				intent.putExtra("gone", true);
				startActivity(intent);
			}
		});
	}
}
