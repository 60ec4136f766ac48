/*
 * Builds one ImageView per preview URL inside img_layout and loads each one through the shared
 * ImageLoader. A missing extra, or a null or empty image list, shows the empty-text view instead.
 * The title is still set whenever the extra exists, even when there are no pages.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 在线预览文档：extra "res"（ResourceEntity），逐页显示它的预览图（imageList），标题为资源名。
 */
public class OnlinePreViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_online_preview);
		ResourceEntity res = (ResourceEntity) getIntent().getSerializableExtra("res");
		TextView title = (TextView) findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout pages = (LinearLayout) findViewById(R.id.img_layout);
		TextView emptyTv = (TextView) findViewById(R.id.tv_empty);
		// When res is null, images is null too, so the single check below covers both a missing
		// extra and an empty list.
		List<String> images = res == null ? null : res.getImageList();
		if (res != null) {
			title.setText(res.getResourceName());
		}
		if (images == null || images.isEmpty()) {
			emptyTv.setVisibility(View.VISIBLE);
			return;
		}
		for (String url : images) {
			ImageView page = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 8 is in pixels, not dp, so the gap between pages changes with screen density.
			lp.bottomMargin = 8;
			page.setLayoutParams(lp);
			// adjustViewBounds with full width and WRAP_CONTENT height makes each page as tall as
			// its picture at that width, keeping the aspect ratio.
			page.setAdjustViewBounds(true);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			pages.addView(page);
			// The view is added before displayImage, which loads asynchronously, so each page
			// fills in when its picture arrives.
			ImageLoader.getInstance().displayImage(url, page, EyuApplication.displayOptions(true, true));
		}
	}
}
