package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.swipe.implments.SwipeItemMangerImpl;

/**
 * Base of the adapters shown in an ArchivesAutoListView. The list asks for the next page (its
 * OnLoadMoreListener) only while hasMoreData is set; the screen loads the page itself and sets
 * the flag from the page it gets (a full page of APP_COUNT_PER_PAGE rows means there may be more).
 */
public abstract class ArchivesAutoLoadAdapter<T> extends BaseAdapter {

	/** Rows of one page, as for the other auto-loading lists. */
	public static final int APP_COUNT_PER_PAGE = AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE;

	private final Context mContext;

	private boolean mHasMoreData;

	public ArchivesAutoLoadAdapter(Context context, List<T> list) {
		mContext = context;
		mHasMoreData = list != null && list.size() >= APP_COUNT_PER_PAGE;
	}

	public Context getContext() {
		return mContext;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	/**
	 * How many rows may be swiped open at once. No adapter here gives a row a swipe layout (see
	 * getSwipeLayoutResourceId), so there is nothing to apply it to.
	 */
	public void setMode(SwipeItemMangerImpl.Mode mode) {
	}

	/**
	 * The swipe layout id of a row, or 0 for a row that does not swipe.
	 */
	public abstract int getSwipeLayoutResourceId(int position);
}
