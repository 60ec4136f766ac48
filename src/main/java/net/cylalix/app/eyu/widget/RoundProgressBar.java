/*
 * Draws a circular progress indicator: a full ring in one colour, then an arc starting at the top
 * whose sweep is progress over max, and optionally the whole percentage centred inside. Colours,
 * sizes, max and text visibility are read from XML attributes once, in the constructor. Only the
 * progress changes later: setProgress clamps it and schedules a redraw, and onDraw reads it.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int mRoundColor;

	private final int mProgressColor;

	private final int mTextColor;

	private final float mTextSize;

	private final float mRoundWidth;

	private final float mMax;

	private final boolean mTextIsDisplayable;

	private final RectF mOval = new RectF();

	private float mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density converts the dp defaults to pixels, so the text is 18 dp and the ring is 5 dp
		// wide; at density 2 the ring is 10 px.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff59bf54);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_rtextColor, 0xff59bf54);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_rtextSize, 18 * density);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		// Max is read as an integer but stored as a float, so the sweep and percentage in onDraw
		// are computed in floating point.
		mMax = a.getInteger(R.styleable.RoundProgressBar_rmax, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
	}

	/**
	 * May be called from any thread.
	 */
	public void setProgress(float progress) {
		// Clamps to the range 0 to mMax; with max 100, an input of 130 becomes 100 and -5 becomes
		// 0.
		mProgress = Math.max(0, Math.min(mMax, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke width is subtracted because a stroke is centred on its path; without it
		// the outer half of the ring would be cut off at the view edge. For a 200x160 view with
		// width 10: cx=100, cy=80, radius=80-5=75.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setColor(mProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// An angle of -90 is the top of the circle and the sweep runs clockwise; progress 25 of
		// max 100 gives 90 degrees, a quarter of the ring.
		canvas.drawArc(mOval, -90, 360 * mProgress / mMax, false, mPaint);

		if (mTextIsDisplayable) {
			mPaint.setStyle(Paint.Style.FILL);
			// The same paint was just used for strokes, so it is switched to fill with zero stroke
			// width before drawing text.
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The int cast truncates, so 66.7 of 100 shows as "66%".
			String text = (int) (100 * mProgress / mMax) + "%";
			// Ascent is negative and descent positive, so subtracting half their sum lowers the
			// baseline until the glyphs' vertical middle sits on cy.
			canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
