/*
 * Draws the image clipped to a rounded rectangle or an oval, with an optional stroked border. For
 * clipping, the ImageView content is drawn into an offscreen layer, every pixel outside the shape
 * is erased with an inverse-filled path in CLEAR mode, and the layer is merged back. The border is
 * drawn afterwards on the normal canvas, inset by half its width. Both passes reuse mPath and
 * mRect, so each pass resets them first.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 圆角/圆形图片：属性 riv_corner_radius 给圆角，riv_oval 为 true 时裁成圆（椭圆），
 * riv_border_width / riv_border_color 画边框。不设属性时与 ImageView 相同。
 */
public class RoundedImageView extends ImageView {

	private final float mCornerRadius;

	private final boolean mOval;

	private final float mBorderWidth;

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Path mPath = new Path();

	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xffffffff));
		a.recycle();
		// CLEAR erases destination pixels wherever this paint draws; it is only used inside the
		// layer saved in onDraw.
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no oval and no positive radius nothing is clipped, and the image is drawn as a
		// plain ImageView.
		if (!mOval && mCornerRadius <= 0) {
			super.onDraw(canvas);
		} else {
			mRect.set(0, 0, getWidth(), getHeight());
			// The offscreen layer limits CLEAR to the image's own pixels, so whatever the parent
			// drew underneath is left alone. restoreToCount then composites the layer back.
			int save = canvas.saveLayer(mRect, null);
			super.onDraw(canvas);
			// Clears everything outside the rounded shape.
			mPath.reset();
			addShape(mPath, mRect);
			// An inverse fill turns the path into everything outside the shape, so the clear paint
			// wipes only the corners.
			mPath.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(mPath, mClearPaint);
			canvas.restoreToCount(save);
		}
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so the rect is inset by half the width to keep the
			// whole border inside the view; width 4 in a 100x100 view gives a rect from 2 to 98.
			float half = mBorderWidth / 2;
			mRect.set(half, half, getWidth() - half, getHeight() - half);
			mPath.reset();
			// Path.reset() leaves the fill type unchanged, so the INVERSE_WINDING set in the
			// clipping pass is put back to WINDING here.
			mPath.setFillType(Path.FillType.WINDING);
			addShape(mPath, mRect);
			canvas.drawPath(mPath, mBorderPaint);
		}
	}

	/**
	 * An oval takes the whole rect as its bounds; otherwise the corner radius is the same along x
	 * and y.
	 */
	private void addShape(Path path, RectF rect) {
		if (mOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}
}
