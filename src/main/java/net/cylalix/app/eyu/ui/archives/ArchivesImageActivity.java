/*
 * readImages resolves the picture list once; onCreate clamps the start index and gives the list to
 * a GalleryViewPager through UrlPagerAdapter. The same final list feeds the title counter, so the
 * counter and the adapter always agree on the total. An empty list gives an empty pager and a
 * blank title.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.GalleryViewPager;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.UrlPagerAdapter;

/**
 * Pages through pictures, starting at the "index" extra. The pictures are the JSON array in the
 * picUrl of the ArchivesShow extra, or else the "imgurls" string list; entries are URLs or
 * file:// paths. The title shows "position/total".
 */
public class ArchivesImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_image_activity);
		final List<String> images = readImages();
		int index = getIntent().getIntExtra("index", 0);
		// An out-of-range index falls back to the first picture; index 5 with 3 pictures opens at
		// "1/3". With an empty list, any index becomes 0.
		if (index < 0 || index >= images.size()) {
			index = 0;
		}

		final TextView title = (TextView) findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.view_pager);
		// Up to three pages on each side stay alive, so nearby pictures are not reloaded while
		// swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new UrlPagerAdapter(this, images, false));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title.setText((position + 1) + "/" + images.size());
			}
		});
		pager.setCurrentItem(index);
		// The listener only reports changes of page, and never fires for index 0, so the starting
		// title is set directly.
		title.setText(images.isEmpty() ? "" : (index + 1) + "/" + images.size());
	}

	private List<String> readImages() {
		List<String> images = null;
		ArchivesShow show = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
		if (show != null && !TextUtils.isEmpty(show.getPicUrl())) {
			// picUrl must hold a JSON array of strings, so ["a.jpg","b.jpg"] gives two pages;
			// malformed JSON makes Gson throw.
			images = new Gson().fromJson(show.getPicUrl(), new TypeToken<List<String>>() {
			}.getType());
		}
		// This fallback is also taken when picUrl is empty or holds the JSON literal null.
		if (images == null) {
			images = getIntent().getStringArrayListExtra("imgurls");
		}
		// Never returns null, so onCreate can call size() without a check.
		return images != null ? images : new ArrayList<String>();
	}
}
