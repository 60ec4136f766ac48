/*
 * Turns touches on an ImageZoomView into changes of a shared ImageZoomState and notifies its
 * observers after each change, which makes the view redraw. The pinch span drives the zoom, and
 * single-finger moves past the touch slop drive the pan. A short press with no movement and no
 * second finger performs a click.
 */
package net.cylalix.app.eyu.widget.zoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ImageZoomView 的触摸处理：单指拖动平移，双指缩放（1-4 倍），轻点一下触发视图的点击。
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private static final float MIN_ZOOM = 1f;

	private static final float MAX_ZOOM = 4f;

	private ImageZoomState mState;

	private float mLastX;

	private float mLastY;

	private float mLastSpan;

	private boolean mMoved;

	private boolean mMultiTouch;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are refused, and so left to other handlers, until a state is set or when the
		// listener is attached to any other kind of view.
		if (mState == null || !(v instanceof ImageZoomView)) {
			return false;
		}
		ImageZoomView view = (ImageZoomView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mMoved = false;
			mMultiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMultiTouch = true;
			mLastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on panning from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (mLastSpan > 0) {
					// Example: at zoom 2, a span growing from 200 to 300 px gives 3, and the clamp
					// keeps results within 1 to 4. mLastSpan starts at the span on the second
					// finger's down, and a zero span skips the change.
					float zoom = mState.getmZoom() * span / mLastSpan;
					mState.setmZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
					mState.notifyObservers();
				}
				mLastSpan = span;
			} else {
				float dx = event.getX() - mLastX;
				float dy = event.getY() - mLastY;
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				// Until the finger passes the slop on one axis, the last position is not updated,
				// so small jitter adds up toward a real move.
				if (!mMoved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
					break;
				}
				mMoved = true;
				float scale = view.getDisplayScale();
				if (scale > 0) {
					// Screen pixels become a fraction of the picture. Example: at scale 1 on a
					// 1000 px wide bitmap, a 100 px drag to the right lowers panX by 0.1, bringing
					// the picture's left part into view.
					float panX = mState.getPanX() - dx / (scale * view.getBitmap().getWidth());
					float panY = mState.getPanY() - dy / (scale * view.getBitmap().getHeight());
					mState.setPan(panX, panY);
					mState.notifyObservers();
				}
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && !mMultiTouch
					&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
				v.performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
