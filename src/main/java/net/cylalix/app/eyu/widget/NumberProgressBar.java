/*
 * Draws a thin bar with the percentage text riding at the end of the reached part. setProgress
 * clamps the value and redraws, onMeasure sizes the height to the taller of text and bar, and
 * onDraw splits the width around the text.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 带百分比数字的横向进度条（0-100）：已完成部分、数字、未完成部分依次排开。
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;

	private int mProgress;

	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float mBarHeight;

	private final float mTextOffset;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
		mReachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_reached_color, 0xff59bf54));
		mUnreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, 0xffcccccc));
		mTextPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, 0xff59bf54));
		mTextPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * scaled));
		a.recycle();
		mBarHeight = 2 * density;
		mTextOffset = 3 * density;
	}

	/**
	 * @param progress percent, 0 to 100
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, e.g. 120 draws as 100 and -5 as 0.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent());
		int height = Math.max(textHeight, (int) Math.ceil(mBarHeight)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float barTop = centerY - mBarHeight / 2;

		// The text and its two gaps come out of the width before scaling, so the text still fits
		// at 100. E.g. width 300, no padding, text 30 px, gap 3 px at 50%: reachedEnd is 132, the
		// text starts at 135 and the unreached bar at 168.
		float reachedEnd = left + (right - left - textWidth - mTextOffset * 2) * mProgress / MAX;
		if (reachedEnd > left) {
			canvas.drawRect(left, barTop, reachedEnd, barTop + mBarHeight, mReachedPaint);
		}
		// At 0 no reached bar is drawn and the text starts flush at the left padding.
		float textStart = reachedEnd + (mProgress > 0 ? mTextOffset : 0);
		// Subtracting half of descent plus ascent centres the glyphs vertically on the bar.
		canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		float unreachedStart = textStart + textWidth + mTextOffset;
		// At 100 the unreached start meets the right edge, so no grey part is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, barTop, right, barTop + mBarHeight, mUnreachedPaint);
		}
	}
}
