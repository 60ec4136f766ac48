/*
 * Lays a full-size ViewPager and a single-line title bar at the bottom over each other, both built
 * in code. setAdViewList copies the articles into mArticles and installs a fresh BannerAdapter,
 * which builds one ImageView per page on demand. The page listener and the adapter both index
 * mArticles, so the title follows the page shown. Tapping a picture starts AppTeachDetailActivity
 * with that article's id and image.
 */
package net.cylalix.app.eyu.ui.app.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;

/**
 * The top articles of an article column as swipeable pictures, with the shown article's title
 * along the bottom. Tapping a picture opens its article.
 */
public class BannerView extends FrameLayout {

	private ViewPager mViewPager;

	private TextView mTitle;

	/**
	 * Starts as an empty list, so the adapter and the listener never read null before the first
	 * setAdViewList.
	 */
	private List<AppTeachTopArticle> mArticles = new ArrayList<AppTeachTopArticle>();

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		// White text on black at alpha 0x80 (about half transparent) keeps the title readable over
		// any picture.
		mTitle.setTextColor(0xffffffff);
		mTitle.setBackgroundColor(0x80000000);
		mTitle.setSingleLine(true);
		// The padding values are pixels, not dp.
		mTitle.setPadding(16, 8, 16, 8);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The adapter was built from this same list, so position is always a valid index.
				mTitle.setText(mArticles.get(position).getTitle());
			}
		});
	}

	/**
	 * Shows these articles from the first one; an empty list hides the banner.
	 */
	public void setAdViewList(List<AppTeachTopArticle> articles) {
		// Copying means later changes to the caller's list cannot change the pager's count; a null
		// argument makes the ArrayList constructor throw.
		mArticles = new ArrayList<AppTeachTopArticle>(articles);
		// A new adapter puts the pager back on the first page. onPageSelected does not fire for
		// that, so the first title is set by hand below.
		mViewPager.setAdapter(new BannerAdapter());
		setVisibility(mArticles.isEmpty() ? GONE : VISIBLE);
		if (!mArticles.isEmpty()) {
			mTitle.setText(mArticles.get(0).getTitle());
		}
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mArticles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AppTeachTopArticle article = mArticles.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(article.getTitleImage(), imageView,
					EyuApplication.defaultOptions());
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), AppTeachDetailActivity.class);
					// The detail screen receives the article id and its title image under "id" and
					// "img".
					intent.putExtra("id", article.getId());
					intent.putExtra("img", article.getTitleImage());
					getContext().startActivity(intent);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are not recycled; a page that scrolls back into range is rebuilt and its
			// picture requested again.
			container.removeView((View) object);
		}
	}
}
