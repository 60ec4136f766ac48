/*
 * A full-size view whose background colour tracks a ViewPager. It registers itself as the pager's
 * page listener and blends colours while pages slide. It forwards every page event to one optional
 * listener set by the caller.
 */
package net.cylalix.app.eyu.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页背景：随 ViewPager 滑动在各页颜色之间渐变。
 */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Page colours, reused every four pages through colorOf.
	 */
	private static final int[] COLORS = { 0xff59bf54, 0xff3fa9e0, 0xfff5a623, 0xffe96f6f };

	private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

	private int mPageCount;

	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	public ColorAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(COLORS[0]);
	}

	/**
	 * Follows the pager; count is the number of pages, each with its own colour.
	 */
	public void setmViewPager(ViewPager viewPager, int count) {
		mPageCount = count;
		viewPager.addOnPageChangeListener(this);
		// Starts on the current page's colour, e.g. the third colour when the pager already shows
		// page 2.
		setBackgroundColor(colorOf(viewPager.getCurrentItem()));
	}

	/**
	 * The pager's page changes are handed on to this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private int colorOf(int page) {
		return COLORS[page % COLORS.length];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Clamping stops the last page from blending toward a colour past the page count; e.g. at
		// position 1 with offset 0.5 the background sits halfway between the second and third
		// colours.
		int next = Math.min(position + 1, mPageCount - 1);
		setBackgroundColor((Integer) mEvaluator.evaluate(positionOffset, colorOf(position), colorOf(next)));
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
