/*
 * A vertical picker three rows tall, with the selected item in the middle row. setItems fills an
 * inner vertical LinearLayout with the items and OFFSET blank rows on each side. onScrollChanged
 * turns the scroll offset into mSelectedIndex and recolours the rows. When a touch ends,
 * mScrollStopCheck polls until the motion stops and snaps to the selected item. Item i sits in the
 * middle row at a scroll offset of i * mItemHeight, because one blank row lies above it.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮选择器：显示三行，中间一行为选中项；松手后停在最近的一项上。
 */
public class WheelView extends ScrollView {

	/** Blank rows above and below the items, so the first and last item can reach the middle. */
	private static final int OFFSET = 1;

	private final LinearLayout mItemsLayout;

	private final int mItemHeight;

	private final Paint mLinePaint = new Paint();

	private int mSelectedIndex;

	private int mLastScrollY;

	/** Re-checks every 50 ms after the finger lifts; once the scroll stops, centres the nearest item. */
	private final Runnable mScrollStopCheck = new Runnable() {
		@Override
		public void run() {
			// If the position has not changed in 50 ms, the fling is over, so the view snaps to
			// the row the index was rounded to.
			if (getScrollY() == mLastScrollY) {
				smoothScrollTo(0, mSelectedIndex * mItemHeight);
			} else {
				mLastScrollY = getScrollY();
				postDelayed(this, 50);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// This 40 dp row height, in whole pixels, drives measuring, snapping and the index
		// calculation, so all three stay in step only while every row has this height.
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mLinePaint.setColor(0xffdddddd);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mItemsLayout);
	}

	public void setItems(List<String> items) {
		mItemsLayout.removeAllViews();
		for (int i = 0; i < OFFSET; i++) {
			addItem("");
		}
		for (String item : items) {
			addItem(item);
		}
		for (int i = 0; i < OFFSET; i++) {
			addItem("");
		}
		// Jumps back to the top so index 0 is in the middle. refreshItems is called directly
		// because onScrollChanged does not fire if the view is already at 0.
		mSelectedIndex = 0;
		scrollTo(0, 0);
		refreshItems();
	}

	/**
	 * @return the index in the list given to setItems of the item in the middle row
	 */
	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	private void addItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The fixed height per row is what makes the scrollY-to-index mapping exact.
		mItemsLayout.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
	}

	private void refreshItems() {
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			((TextView) mItemsLayout.getChildAt(i)).setTextColor(
					i == mSelectedIndex + OFFSET ? 0xff333333 : 0xffbbbbbb);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly 2 * OFFSET + 1 rows, which is three rows, whatever
		// height the parent offers.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Counts the real items, without the blank padding rows.
		int count = mItemsLayout.getChildCount() - OFFSET * 2;
		// Rounds to the nearest row and clamps the result. With 80 px rows, t=130 gives 1.625,
		// which rounds to 2. With no items, count is 0 and the clamp gives max(0, -1) = 0.
		int index = Math.max(0, Math.min(count - 1, Math.round((float) t / mItemHeight)));
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			refreshItems();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Records the start position for the stop check. The earlier pending check is removed
			// so repeated taps don't stack several of them.
			mLastScrollY = getScrollY();
			removeCallbacks(mScrollStopCheck);
			postDelayed(mScrollStopCheck, 50);
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines above and below the middle row; the canvas is in scrolled content coordinates.
		float top = getScrollY() + mItemHeight * OFFSET;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}
}
