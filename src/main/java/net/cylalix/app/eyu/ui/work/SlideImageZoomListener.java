/*
 * Watches each touch gesture before passing it on to the base zoom listener: the flags are reset
 * when the first finger goes down and set as more fingers arrive or the finger moves. The getters
 * report how the most recent touch went. A lone finger lifted without moving after the long-press
 * timeout becomes a long click, and that up event is not passed on.
 */
package net.cylalix.app.eyu.ui.work;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

/**
 * 预览图片的触摸处理：在 SimpleImageZoomListener 的平移和缩放之上，记下这次触摸是否单指、多指、缩放过、移动过；
 * 单指按住不动超过长按时间就触发视图的长按。
 */
public class SlideImageZoomListener extends SimpleImageZoomListener {

	/** A second finger came down during this touch; a touch is single exactly while this is unset. */
	private boolean mulPoint;

	/**
	 * Set once a move arrives while two or more pointers are down.
	 */
	private boolean scale;

	/**
	 * Set once a single finger gets farther than the touch slop from where it went down.
	 */
	private boolean moved;

	private float downX;

	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mulPoint = false;
			scale = false;
			moved = false;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mulPoint = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				scale = true;
			} else if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(
					v.getContext()).getScaledTouchSlop()) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mulPoint && !moved
					&& event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				// The long-click result is returned directly, so super.onTouch never sees this
				// ACTION_UP.
				return v.performLongClick();
			}
			break;
		default:
			break;
		}
		return super.onTouch(v, event);
	}

	public boolean isSingleTouch() {
		return !mulPoint;
	}

	public boolean isMulPoint() {
		return mulPoint;
	}

	public boolean isScale() {
		return scale;
	}

	public boolean isMoved() {
		return moved;
	}
}
