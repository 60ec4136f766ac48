/*
 * After creation, the window's content is wrapped in a drag layout so the whole page can be pulled
 * right from the left edge. A ViewDragHelper moves the content. Its release callback chooses
 * between finishing and springing back, and computeScroll drives the settle animation, then calls
 * finish once the page has slid off.
 */
package net.cylalix.app.eyu.widget.swipeback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 可从屏幕左边缘向右滑动关闭的界面：手指从左边缘拖动页面，
 * 拖过三分之一屏宽（或快速滑动）后松手即关闭，否则弹回。
 */
public class SwipeBackActivity extends BaseActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		// The decor view's first child holds the activity's content; moving it under the drag
		// layout makes that layout's single child the whole page.
		View content = decor.getChildAt(0);
		decor.removeView(content);
		SwipeBackLayout layout = new SwipeBackLayout(this);
		layout.addView(content);
		decor.addView(layout);
	}

	private class SwipeBackLayout extends FrameLayout {

		private final ViewDragHelper mDragHelper;

		private boolean mFinishing;

		SwipeBackLayout(Context context) {
			super(context);
			mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
				@Override
				public boolean tryCaptureView(View child, int pointerId) {
					// Capture only when the touch began on the left edge, so drags elsewhere still
					// reach the page's own views.
					return mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
				}

				@Override
				public int getViewHorizontalDragRange(View child) {
					return getWidth();
				}

				@Override
				public int clampViewPositionHorizontal(View child, int left, int dx) {
					// Keeps the page between its resting place and fully off screen to the right;
					// it can never be dragged left of 0.
					return Math.max(0, Math.min(getWidth(), left));
				}

				@Override
				public void onViewReleased(View child, float xvel, float yvel) {
					// Example: on a 720 px wide screen, releasing with left above 240, or flinging
					// faster than eight times the helper's minimum velocity, finishes; anything
					// else settles back to 0.
					mFinishing = child.getLeft() > getWidth() / 3 || xvel > mDragHelper.getMinVelocity() * 8;
					mDragHelper.settleCapturedViewAt(mFinishing ? getWidth() : 0, 0);
					invalidate();
				}
			});
			mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return mDragHelper.shouldInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mDragHelper.processTouchEvent(event);
			return true;
		}

		@Override
		public void computeScroll() {
			if (mDragHelper.continueSettling(true)) {
				postInvalidateOnAnimation();
			} else if (mFinishing && !isFinishing()) {
				// Runs once the settle has ended off screen; the isFinishing check stops later
				// computeScroll calls from finishing twice, and the zero transition avoids a
				// second exit animation.
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}
}
