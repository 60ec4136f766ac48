package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;

import org.apache.http.HttpEntity;

/**
 * 自动加载更多的列表适配器。AutoLoadListView 滚到底部时调用 startLoadMore，
 * 子类给出地址（computeUrl）、参数（getMap 或 getEntity）和解析（loadMoreItem），
 * 新的一页追加到列表末尾。一页不足 APP_COUNT_PER_PAGE 条即认为没有更多数据。
 */
public abstract class AbstractAutoLoadAdapter<T> extends BaseAdapter {

	/** 每页条数 */
	public static final int APP_COUNT_PER_PAGE = 20;

	private final Context mContext;

	/** The caller's list itself, not a copy: rows the caller adds show up here too. */
	private final List<T> mList;

	private ListViewStateListener mListViewStateListener;

	private boolean mHasMoreData;

	private boolean mLoading;

	public AbstractAutoLoadAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list != null ? list : new ArrayList<T>();
		// A short first page means the server has nothing more.
		mHasMoreData = mList.size() >= APP_COUNT_PER_PAGE;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListViewStateListener(ListViewStateListener listener) {
		mListViewStateListener = listener;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	/**
	 * Form parameters of the next page; total is the number of rows already loaded.
	 */
	protected abstract Map<String, String> getMap(int total);

	/**
	 * A request body for the next page instead of form parameters; null (the default) posts
	 * getMap as a form.
	 */
	protected HttpEntity getEntity(int total) {
		return null;
	}

	public abstract String computeUrl();

	/**
	 * Parses one page of the server's answer.
	 */
	public abstract List<T> loadMoreItem(String response);

	/**
	 * Loads the next page unless one is loading or the last page was short. The scroll window of
	 * the list is passed for subclasses; the page is worked out from the rows held here.
	 */
	public void startLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoading || !mHasMoreData) {
			return;
		}
		mLoading = true;
		if (mListViewStateListener != null) {
			mListViewStateListener.hideRetryView();
			mListViewStateListener.showLoadingView();
		}
		int total = mList.size();
		FinalHttp fh = new FinalHttp();
		HttpEntity entity = getEntity(total);
		if (entity != null) {
			fh.post(computeUrl(), entity, null, mCallBack);
		} else {
			AjaxParams params = new AjaxParams();
			Map<String, String> map = getMap(total);
			if (map != null) {
				for (Entry<String, String> entry : map.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
			fh.post(computeUrl(), params, mCallBack);
		}
	}

	private final AjaxCallBack<String> mCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String response) {
			mLoading = false;
			List<T> items = loadMoreItem(response);
			if (items == null || items.size() < APP_COUNT_PER_PAGE) {
				mHasMoreData = false;
			}
			if (items != null && !items.isEmpty()) {
				mList.addAll(items);
				notifyDataSetChanged();
			}
			if (mListViewStateListener != null) {
				mListViewStateListener.hideLoadingView();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mLoading = false;
			if (mListViewStateListener != null) {
				mListViewStateListener.hideLoadingView();
				mListViewStateListener.showRetryView();
			}
		}
	};
}
