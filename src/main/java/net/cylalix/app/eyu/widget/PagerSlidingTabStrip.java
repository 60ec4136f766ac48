/*
 * Tab row for a ViewPager. setViewPager builds one text tab per page and registers the strip as
 * the pager's page listener; after that, scroll events move the indicator and scroll the row,
 * while selection events recolour the titles. onDraw paints a full-width underline and an
 * indicator under the current tab that slides toward the next tab by the scroll offset.
 * setViewPager must run before tabs exist or are drawn, and the pager must already have an
 * adapter.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * ViewPager 的标签栏：每页一个标签（标题取自 PagerAdapter.getPageTitle），
 * 点标签翻页，标签下的指示条跟随页面滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabsContainer;

	private final Paint mPaint = new Paint();

	private final int mIndicatorColor;

	private final int mUnderlineColor;

	private final int mIndicatorHeight;

	private final int mUnderlineHeight;

	private final int mTabPadding;

	private final boolean mShouldExpand;

	private ViewPager mPager;

	private int mCurrentPosition;

	private float mCurrentPositionOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container when the tabs are narrower than the strip, so
		// weighted tabs can share the full width.
		setFillViewport(true);
		// The view group would otherwise skip onDraw, where the underline and indicator are
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xff59bf54);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1a000000);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
				(int) (3 * density));
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight,
				(int) (1 * density));
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight,
				(int) (20 * density));
		// True by default: each tab gets weight 1 and zero width, so all tabs share the width
		// equally; false keeps each tab at its title width.
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
		a.recycle();

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(this);
		// Clearing first lets a second call rebuild the tabs instead of adding to them.
		mTabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Going through the pager fires the page events that move the indicator and
					// recolour the titles.
					mPager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mTabsContainer.addView(tab, params);
		}
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		updateTabColors();
		invalidate();
	}

	private void updateTabColors() {
		// The tab at the pager's current item gets the indicator colour and the rest a fixed grey;
		// colours change on selection, not while dragging.
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(
					i == mPager.getCurrentItem() ? mIndicatorColor : 0xff666666);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// While a page slides, both indicator edges move toward the next tab's edges: a current
		// tab from 0 to 100, a next tab from 100 to 220 and offset 0.5 give an indicator from 50
		// to 160. The last tab has no next tab, so it is not blended.
		if (mCurrentPositionOffset > 0 && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPosition = position;
		mCurrentPositionOffset = positionOffset;
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Keeps the current tab about one tab padding from the left edge; the scroll view
			// clamps the value, so the first tab gives scroll 0.
			scrollTo(tab.getLeft() - mTabPadding, 0);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		mCurrentPositionOffset = 0;
		updateTabColors();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
