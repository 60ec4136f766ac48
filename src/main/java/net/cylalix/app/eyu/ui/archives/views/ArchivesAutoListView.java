package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when a scroll stops at the last
 * row and its ArchivesAutoLoadAdapter has more data. The loading footer shows from the request
 * until the screen calls hideLoadingView; no other request is made in between.
 */
public class ArchivesAutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		/**
		 * @param count rows the adapter holds now
		 */
		void onLoadMore(int count);
	}

	private ArchivesAutoLoadAdapter<?> mAdapter;

	private OnLoadMoreListener mOnLoadMoreListener;

	private View mLoadingView;

	private boolean mLoading;

	public ArchivesAutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		mLoadingView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof ArchivesAutoLoadAdapter ? (ArchivesAutoLoadAdapter<?>) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& !mLoading && mAdapter != null && mAdapter.hasMoreData()
				&& mOnLoadMoreListener != null) {
			showLoadingView();
			mOnLoadMoreListener.onLoadMore(mAdapter.getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void showLoadingView() {
		mLoading = true;
		addFooterView(mLoadingView, null, false);
		setSelection(getCount() - 1);
	}

	public void hideLoadingView() {
		mLoading = false;
		removeFooterView(mLoadingView);
	}
}
