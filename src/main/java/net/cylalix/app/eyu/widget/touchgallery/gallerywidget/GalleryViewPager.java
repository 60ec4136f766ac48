package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.cylalix.app.eyu.widget.touchgallery.touchview.TouchImageView;

/**
 * 图片浏览用的 ViewPager：当前页的图片放大后，拖动先移动图片，移到边上才翻页。
 */
public class GalleryViewPager extends ViewPager {

	/** The picture of the page shown; set by the adapter in setPrimaryItem. */
	public TouchImageView mCurrentView;

	private float mLastX;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mCurrentView != null) {
			float dx = event.getX() - mLastX;
			mLastX = event.getX();
			// Dragging right shows the picture's left part while there is one, and the other way.
			if (dx != 0 && mCurrentView.canScrollHorizontally(dx > 0 ? -1 : 1)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
