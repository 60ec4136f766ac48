/*
 * Draws part of a bitmap, scaled to fit the view and then multiplied by the zoom of an observed
 * ImageZoomState, centred on the state's pan point. Setting a state registers this view as its
 * observer and drops the link to any earlier state; each notification then invalidates the view.
 * onDraw works out the source rectangle in bitmap pixels and trims the destination wherever that
 * rectangle runs past the bitmap.
 */
package net.cylalix.app.eyu.widget.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ImageZoomState 显示图片的一部分：状态一变就重画。
 */
public class ImageZoomView extends View implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final Rect mSrc = new Rect();

	private final Rect mDst = new Rect();

	private Bitmap mBitmap;

	private ImageZoomState mState;

	public ImageZoomView(Context context) {
		this(context, null);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		// The state must not be null here. The observer link is what makes changes pushed by the
		// touch listener redraw the view.
		mState.addObserver(this);
		invalidate();
	}

	/**
	 * Screen pixels per picture pixel: the scale that fits the picture into the view, times the
	 * zoom.
	 */
	float getDisplayScale() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			// A result of 0 means there is nothing to draw; both onDraw and the touch listener's
			// pan code treat it that way.
			return 0;
		}
		float fit = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		return fit * (mState != null ? mState.getmZoom() : 1f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getDisplayScale();
		if (scale <= 0 || mBitmap.isRecycled()) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		float panX = mState != null ? mState.getPanX() : 0.5f;
		float panY = mState != null ? mState.getPanY() : 0.5f;
		// The part of the picture that falls into the view, centred on the pan point.
		float left = panX * bw - getWidth() / (2 * scale);
		float top = panY * bh - getHeight() / (2 * scale);
		float right = left + getWidth() / scale;
		float bottom = top + getHeight() / scale;
		mDst.set(0, 0, getWidth(), getHeight());
		// Where that part runs past the picture's edges, the view stays empty.
		if (left < 0) {
			// Example: at zoom 1 the same bitmap has scale 0.5; with pan 0.2, left is 200 - 500 =
			// -300, so drawing starts 300 x 0.5 = 150 px into the view and the source starts at 0.
			mDst.left += Math.round(-left * scale);
			left = 0;
		}
		if (top < 0) {
			mDst.top += Math.round(-top * scale);
			top = 0;
		}
		if (right > bw) {
			mDst.right -= Math.round((right - bw) * scale);
			right = bw;
		}
		if (bottom > bh) {
			mDst.bottom -= Math.round((bottom - bh) * scale);
			bottom = bh;
		}
		mSrc.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
		canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
