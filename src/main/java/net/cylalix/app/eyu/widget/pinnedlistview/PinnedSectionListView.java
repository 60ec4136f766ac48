/*
 * A ListView that draws a copy of the current section header over the top of the list, after the
 * children are drawn. dispatchDraw walks back from the first visible adapter row to the nearest
 * row the adapter marks as pinned, builds or reuses mPinnedView for that row, pushes it up when
 * the next header reaches it, and draws it with an optional shadow. mPinnedPosition records which
 * header mPinnedView shows; a data change or a new adapter resets it to -1 so the copy is rebuilt.
 * An index bar, if set, is told the current section on each draw.
 */
package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题行固定在顶部，下一个标题顶上来时把它推出去。
 * 适配器通过 isItemViewTypePinned 指出哪种行是标题。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		/** 该类型的行是否为可固定的分组标题 */
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;

	private View mPinnedView;

	/** Adapter position of the section header shown in mPinnedView, -1 for none. */
	private int mPinnedPosition = -1;

	private boolean mShadowVisible = true;

	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x40000000, 0x00000000 });

	private final int mShadowHeight;

	private IndexBarView mIndexBarView;

	/**
	 * A data change can alter a header's content while its position stays the same, so the cached
	 * copy is marked stale.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadowHeight = (int) (6 * getResources().getDisplayMetrics().density);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	/**
	 * The index bar beside the list; it marks the section currently at the top.
	 */
	public void setIndexbarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps the old adapter's changes from resetting this list.
		if (mPinnedAdapter != null) {
			mPinnedAdapter.unregisterDataSetObserver(mObserver);
		}
		// An adapter that is not a PinnedSectionListAdapter is still shown, but no header is
		// pinned.
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (mPinnedAdapter != null) {
			mPinnedAdapter.registerDataSetObserver(mObserver);
		}
		// The old copy was built by the previous adapter, so it is dropped rather than handed to
		// the new one as a convertView.
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(int adapterPosition) {
		return mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(adapterPosition));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedAdapter == null || getChildCount() == 0) {
			return;
		}
		int headers = getHeaderViewsCount();
		// First is an adapter position. It is negative while a list header view is at the top, and
		// then nothing is pinned.
		int first = getFirstVisiblePosition() - headers;
		if (first < 0 || first >= mPinnedAdapter.getCount()) {
			return;
		}
		int section = first;
		// With header A at 0, items at 1 to 4 and header B at 5, first=3 walks back to section 0.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		if (mIndexBarView != null) {
			// The bar is updated before the early return below, so it still tracks the section
			// while the real header row is at the top.
			mIndexBarView.setCurrentSection(section);
		}
		// The header row itself at the very top needs no copy drawn over it.
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			// The old copy is passed as convertView for reuse. It is measured at the content width
			// with an unconstrained height and laid out at the origin, because the canvas
			// translation places it.
			mPinnedView = mPinnedAdapter.getView(section, mPinnedView, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		int pinnedHeight = mPinnedView.getHeight();
		// The next header on screen pushes the pinned one up.
		int offset = 0;
		// Starts at child 1 because child 0 is the row at position first.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= mPinnedAdapter.getCount()) {
				break;
			}
			if (isPinned(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinnedHeight) {
					// With a pinned height of 40 and the next header's top at 25, offset is -15
					// and the copy moves up 15 px; once that top is 40 or more, there is no shift.
					offset = top - pinnedHeight;
				}
				// Only the nearest following header can push the copy, so the search stops at the
				// first one.
				break;
			}
		}
		int save = canvas.save();
		// Moves into the padded content area, plus any push-up offset.
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		if (mShadowVisible) {
			// The shadow sits just below the copy's bottom edge, mShadowHeight (6 dp) tall, fading
			// from translucent black to transparent.
			mShadow.setBounds(0, pinnedHeight, mPinnedView.getWidth(), pinnedHeight + mShadowHeight);
			mShadow.draw(canvas);
		}
		canvas.restoreToCount(save);
	}
}
