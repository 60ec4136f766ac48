/*
 * A vertical letter index beside a PinnedSectionListView. setData reads each section header's
 * getZimu value ("#" when empty) and gives each letter a slot of equal height. Touching or
 * dragging maps y to a slot and scrolls the list to that header. The list calls setCurrentSection
 * while it draws, so the letter of the top section is highlighted. mLetters and mSectionPositions
 * run in parallel: entry i of one matches entry i of the other.
 */
package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.Contact;

/**
 * 字母索引条：竖排显示各分组的首字母，按住或滑过某个字母时列表跳到该分组。
 */
public class IndexBarView extends View {

	private PinnedSectionListView mListView;

	/**
	 * setData stores the caller's list itself here, not a copy.
	 */
	private List<Integer> mSectionPositions = new ArrayList<Integer>();

	private final List<String> mLetters = new ArrayList<String>();

	/** Index into mLetters of the section at the top of the list. */
	private int mCurrentIndex = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param items the list rows; the rows at sectionPositions are the section headers
	 * @param sectionPositions adapter positions of the section headers
	 */
	public void setData(PinnedSectionListView listView, List<Contact> items, List<Integer> sectionPositions) {
		mListView = listView;
		mSectionPositions = sectionPositions;
		mLetters.clear();
		for (Integer position : sectionPositions) {
			// Items are indexed by adapter position, so every section position must be a valid
			// index into items.
			String zimu = items.get(position).getZimu();
			mLetters.add(TextUtils.isEmpty(zimu) ? "#" : zimu);
		}
		// No letter is highlighted until the list reports its top section on its next draw.
		mCurrentIndex = -1;
		invalidate();
	}

	/**
	 * Marks the section whose header is at adapter position sectionPosition.
	 */
	void setCurrentSection(int sectionPosition) {
		// indexOf returns -1 for a position that is not a header, and then nothing is highlighted.
		// The view is invalidated only when the index changes, which matters because the list
		// calls this during its own draw.
		int index = mSectionPositions.indexOf(sectionPosition);
		if (index != mCurrentIndex) {
			mCurrentIndex = index;
			invalidate();
		}
	}

	private float slotHeight() {
		// Padding is excluded: a 260 px bar with 10 px padding at top and bottom and 24 letters
		// gives 10 px per slot.
		return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mLetters.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLetters.isEmpty()) {
			return;
		}
		float slot = slotHeight();
		float x = getWidth() / 2f;
		// Half the ascent-plus-descent sum is the offset that centres each glyph vertically on its
		// slot centre.
		float baseline = -(mPaint.descent() + mPaint.ascent()) / 2;
		for (int i = 0; i < mLetters.size(); i++) {
			mPaint.setColor(i == mCurrentIndex ? 0xff59bf54 : 0xff666666);
			float centerY = getPaddingTop() + slot * i + slot / 2;
			canvas.drawText(mLetters.get(i), x, centerY + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListView == null || mLetters.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With paddingTop 10 and 10 px slots, y=95 gives slot 8. The clamp makes a drag above
			// or below the bar pick the first or last letter.
			int index = (int) ((event.getY() - getPaddingTop()) / slotHeight());
			index = Math.max(0, Math.min(mLetters.size() - 1, index));
			// setSelection counts the list's header views, while section positions are adapter
			// positions, so the header count is added.
			mListView.setSelection(mSectionPositions.get(index) + mListView.getHeaderViewsCount());
			return true;
		default:
			// Returning true for every other action keeps the rest of the gesture on the bar.
			return true;
		}
	}
}
