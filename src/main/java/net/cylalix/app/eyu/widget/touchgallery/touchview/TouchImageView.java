/*
 * Shows a drawable through an image matrix built from two parts. The base matrix fits and centres
 * the picture and is recomputed when the drawable or the view size changes; the supplementary
 * matrix holds the user's zoom and pan. Gesture callbacks change only the supplementary matrix,
 * then applyMatrix recentres the picture or pins its edges and sets the product as the image
 * matrix. The displayed rectangle from that same product also answers canScrollHorizontally.
 */
package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1-4 倍），放大后单指拖动，双击在原大和 2 倍之间切换。
 * 单击、长按照常触发 OnClickListener / OnLongClickListener。
 * 放大后能向某边拖动时 canScrollHorizontally 为真，外层 ViewPager 据此不翻页。
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/** Fits the picture into the view, centred. */
	private final Matrix mBaseMatrix = new Matrix();

	/** The user's zoom and pan on top of the base matrix. */
	private final Matrix mSuppMatrix = new Matrix();

	/**
	 * Scratch product of the base and supplementary matrices, refilled before each use.
	 */
	private final Matrix mDrawMatrix = new Matrix();

	private final RectF mRect = new RectF();

	/**
	 * Scratch buffer for reading the supplementary matrix's scale without allocating.
	 */
	private final float[] mValues = new float[9];

	private final ScaleGestureDetector mScaleDetector;

	private final GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The zoom is clamped in the supplementary matrix alone, so 1 means
						// fit-to-view. Example: at scale 3.5, a pinch factor of 1.5 targets 5.25,
						// which is clamped to 4, so the factor applied is 4 / 3.5, about 1.14.
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						float factor = target / scale;
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit resets to fit. At fit the picture doubles around the tapped
				// point, and applyMatrix then pulls its edges back into place.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null) {
			// A pinch belongs to this view, not to the pager around it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		// Pan and tap handling is skipped while a pinch runs, so a two-finger move does not also
		// drag the picture.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!displayRect()) {
			return false;
		}
		// The 1 px margin absorbs rounding: the picture counts as movable only while an edge lies
		// more than a pixel beyond the view.
		return direction < 0 ? mRect.left < -1 : mRect.right > getWidth() + 1;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only scale and translation are ever posted to this matrix, so MSCALE_X is the user's
		// zoom on top of the fit.
		return mValues[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		mSuppMatrix.reset();
		// With no sized drawable, or before layout, there is nothing to fit; the user zoom is
		// still cleared, but the base matrix keeps its last value.
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 1000x500 picture in a 500x800 view gets scale min(0.5, 1.6) = 0.5, becomes
		// 500x250, and is moved down by (800 - 250) / 2 = 275.
		float scale = Math.min((float) vw / dw, (float) vh / dh);
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
		applyMatrix();
	}

	/** Rect of the picture on screen, in mRect; false when there is no picture. */
	private boolean displayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		// Maps the drawable's own bounds through base then user matrix, giving the picture's
		// rectangle in view pixels.
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(mRect);
		return true;
	}

	/**
	 * Keeps the picture centred where it is smaller than the view and its edges on the view's
	 * edges where it is larger, then shows it.
	 */
	private void applyMatrix() {
		if (!displayRect()) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		// Example: in a 500 px wide view, a zoomed picture 800 px wide with its left edge at 40 is
		// wider than the view with left > 0, so dx = -40 puts its left edge on the view's left
		// edge.
		if (mRect.width() <= vw) {
			dx = (vw - mRect.width()) / 2 - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < vw) {
			dx = vw - mRect.right;
		}
		if (mRect.height() <= vh) {
			dy = (vh - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < vh) {
			dy = vh - mRect.bottom;
		}
		// The correction goes into the supplementary matrix, so the next gesture starts from the
		// corrected position.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}
}
