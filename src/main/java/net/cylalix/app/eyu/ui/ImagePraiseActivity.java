/*
 * Shows the image list of an AppTeachDetail in a swipeable gallery, starting at the page given by
 * the "index" extra. A title bar holds the detail's title, an "n/total" counter and a back button.
 * onCreate reads the intent extras before initTitle and setupView, which both use mAppTeachDetail.
 * setupView runs last because it overwrites the counter text that initTitle set.
 */
package net.cylalix.app.eyu.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.ArchivesPraiseItem;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.GalleryViewPager;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.UrlPagerAdapter;

public class ImagePraiseActivity extends BaseActivity implements View.OnClickListener {
	private GalleryViewPager mGalleryViewPager;
	private View layout_praise;
	private TextView tv_count;
	private TextView title;
	private TextView titlecount;
	private ImageButton leftBtn;
	private ViewPager viewPager;
	private int page;
	private View titleView;
	private List<ArchivesPraiseItem> mArchivesPraiseItems;
	private AppTeachDetail mAppTeachDetail;
	private int pos;

	private boolean isWebp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_image_praise_activity);
		page = getIntent().getIntExtra("index", 0);
		mAppTeachDetail = (AppTeachDetail) getIntent().getSerializableExtra("appteach");
		pos = getIntent().getIntExtra("pos", 0);
		initTitle();
		initView();
		setupView();
	}

	private void setupView() {
		final List<String> imgs = mAppTeachDetail.getImgList();
		UrlPagerAdapter adapter = new UrlPagerAdapter(this, imgs, isWebp);
		// Keeps up to three pages on each side of the current one loaded, so nearby images are
		// ready when swiped to.
		mGalleryViewPager.setOffscreenPageLimit(3);
		mGalleryViewPager.setAdapter(adapter);
		mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based: the second of five images shows "2/5".
				titlecount.setText((position + 1) + "/" + imgs.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// The counter is set to match the starting page; an index of 0 with four images reads
		// "1/4".
		mGalleryViewPager.setCurrentItem(page);
		titlecount.setText((page + 1) + "/" + imgs.size());
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(mAppTeachDetail.getTitle());
		titlecount = (TextView) findViewById(R.id.titlecount);
		// Temporary text; setupView replaces it with the page counter.
		titlecount.setText(mAppTeachDetail.getTitle());
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImagePraiseActivity.this.finish();
			}
		});
	}

	private void initView() {
		mGalleryViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
		layout_praise = findViewById(R.id.layout_praise);
		tv_count = (TextView) findViewById(R.id.tv_count);
	}

	@Override
	public void onClick(View v) {

	}

}
