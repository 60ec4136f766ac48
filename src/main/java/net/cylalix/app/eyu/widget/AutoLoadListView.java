/*
 * Extends ListView so that it asks an AbstractAutoLoadAdapter for more data when scrolling comes
 * to rest at the end of the list or the last row is selected. The scroll positions recorded in
 * onScroll are passed unchanged to the adapter's startLoadMore. The adapter switches between two
 * footer views through the ListViewStateListener callbacks: a loading footer, and a retry footer
 * whose button clears the no-more-data state and loads again. Each show method adds its view only
 * when the footer count is zero, so at most one footer is attached at a time. Static helpers also
 * turn size strings such as "14sp" into a TextView text size.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.jiaxiaobang.R;

public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemSelectedListener, ListViewStateListener, NetworkStateWatcher {

	/**
	 * Set only by setAdapter and null until then; while it is null, scroll-idle and retry events
	 * do nothing.
	 */
	private AbstractAutoLoadAdapter<?> mAdapter;

	/**
	 * This field and the next two hold the last values reported by onScroll, which are passed to
	 * startLoadMore and used by isScrollToBottom.
	 */
	private int mFitstVisibleItem;

	private int mVisibleItemCount;

	private int mTotalItemCount;

	private View mLoadingView;

	private View mRetryView;

	private NetworkStateWatcher mNetworkStateWatcher;

	public AutoLoadListView(Context context) {
		this(context, null);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Registers this view as its own scroll and selection listener, then prepares both footers
	 * without attaching them: the loading footer is inflated from a layout, and the retry footer
	 * is built in code with its button wired to the retry listener.
	 */
	private void init(Context context) {
		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(true);
		// 加载footer
		addLoadingView(R.layout.load_more_footer);
		// 加载retry view
		RetryView retryView = new RetryView(context);
		addRetryView(retryView, retryView.getRetryBtnId());
		// This view's own onNetworkStateChange has an empty body, so network changes have no
		// effect here.
		setNetworkStateWatcher(this);
	}

	public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher) {
		mNetworkStateWatcher = networkStateWatcher;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		if (adapter != null) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				// 滚动
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拖动事件
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:// 闲置事件
				// Loading is requested only when scrolling stops, not during a fling or drag, so
				// there is one request per stop rather than one per scroll frame.
				boolean isScrollToBottom = isScrollToBottom();
				// 未滚动
				if (isScrollToBottom) {
					adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
							mTotalItemCount);
				}
				break;
			default:
				break;
			}
		}
	}

	private boolean isScrollToBottom() {
		// getCount includes footer views. Example: first visible 10 with 5 visible and a count of
		// 15 gives 15 == 15, so the end is on screen.
		return mFitstVisibleItem + mVisibleItemCount == getCount();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFitstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		// Selecting the final row, footers included in getCount, also starts a load; this covers
		// selection by keyboard or trackball rather than by scrolling.
		if (position == getCount() - 1) {
			adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
					mTotalItemCount);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		// Rejects null, and any adapter that is not an AbstractAutoLoadAdapter, with
		// IllegalArgumentException.
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter must not be null");
		}

		if (!(adapter instanceof AbstractAutoLoadAdapter)) {
			throw new IllegalArgumentException(
					"This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
		}
		AbstractAutoLoadAdapter<?> autoLoadAdapter = (AbstractAutoLoadAdapter<?>) adapter;
		// Attaching a footer before super.setAdapter makes ListView wrap the adapter with header
		// and footer support, which older platform versions need for later footer changes. Only
		// the loading footer actually attaches here, because showRetryView sees a footer already
		// present, and the hide calls then remove it.
		showLoadingView();
		showRetryView();
		super.setAdapter(autoLoadAdapter);
		hideLoadingView();
		hideRetryView();
		// From here on, the adapter decides which footer is shown through this listener.
		autoLoadAdapter.setListViewStateListener(this);

		mAdapter = autoLoadAdapter;
	}

	public void addLoadingView(int viewId) {
		View loadingView = LayoutInflater.from(getContext()).inflate(viewId,
				null);
		// The view is only stored; showLoadingView attaches it.
		addLoadingView(loadingView);
	}

	/**
	 * onClickId is the id of the child inside the inflated layout that triggers a retry.
	 */
	public void addRetryView(int viewId, int onClickId) {
		View retryView = LayoutInflater.from(getContext()).inflate(viewId, null);
		addRetryView(retryView, onClickId);
	}
	
	/**
	 * Default retry footer built in code: a label with weight 1 that fills the row, and a retry
	 * button on its right.
	 */
	class RetryView extends LinearLayout{

		private Button retryBtn;

		public RetryView(Context context) {
			this(context, null);
		}

		public RetryView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.HORIZONTAL);
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paras.weight = 1;
			tv.setLayoutParams(paras);
			tv.setText("连接失败");
			tv.setTextColor(getResources().getColor(android.R.color.black));
			addView(tv);
			retryBtn = new Button(context);
			// getRetryBtnId returns this id so that init can find the button again through
			// findViewById.
			retryBtn.setId(272);
			retryBtn.setText("重试");
			retryBtn.setTextColor(getResources().getColor(android.R.color.black));
			addView(retryBtn);
		}
		
		public int getRetryBtnId(){
			return retryBtn.getId();
		}
	}

	public void addLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}
	
	/**
	 * A retry marks the adapter as having more data again, removes the retry footer to free the
	 * single footer slot, then requests the next page using the last recorded scroll position.
	 */
	private final OnClickListener mRetryOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AbstractAutoLoadAdapter<?> adapter = mAdapter;
			if(adapter != null){
				adapter.setHasMoreData(true);
				hideRetryView();
				adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
						mTotalItemCount);
			} 
		}
	};

	/**
	 * If the view or its clickable child is missing, no listener is attached, but the view is
	 * still stored; passing null clears the retry footer.
	 */
	public void addRetryView(View retryView, int onClickViewId) {
		if(retryView != null) {
			View onClickView = retryView.findViewById(onClickViewId);
			if(onClickView != null) {
				onClickView.setOnClickListener(mRetryOnClickListener);
			}
		}
		mRetryView = retryView;
	}

	/**
	 * Only the one-argument form is disabled. The show methods use the three-argument
	 * addFooterView, which still works.
	 */
	@Override
	public void addFooterView(View v) {
		// 封住默认的接口
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AbstractAutoLoadAdapter<?> mAdapter = this.mAdapter;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hideLoadingView() {
		// Removes only when some footer is attached; asking ListView to remove a view that is not
		// one of its footers leaves the list unchanged.
		if (mLoadingView != null && getFooterViewsCount() > 0) {
			removeFooterView(mLoadingView);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showLoadingView() {
		// The footer is added as a non-selectable, disabled, non-clickable row, and the selection
		// then moves to it so the loading indicator comes into view.
		if (mLoadingView != null && getFooterViewsCount() == 0) {
			addFooterView(mLoadingView, null, false);
			mLoadingView.setEnabled(false);
			mLoadingView.setClickable(false);
			setSelection(getCount() - 1);
		}
	}
	
	@Override
	public void hideRetryView() {
		if (mRetryView != null && getFooterViewsCount() > 0) {
			removeFooterView(mRetryView);
		}
	}

	@Override
	public void showRetryView() {
		// Skipped while any footer, such as the loading view, is already attached.
		if(mRetryView != null && getFooterViewsCount() == 0) {
			addFooterView(mRetryView, null, false);
			setSelection(getCount() - 1);
		}
	}

	@Override
	public void onNetworkStateChange(boolean isAvailable) {
		
	}
	/**
	 * Group 1 is the number, digits with an optional decimal point; group 2 is the optional unit.
	 * Non-word characters such as spaces may sit between them.
	 */
	public static final Pattern SIZED_VALUE = Pattern
			.compile("([0-9]*\\.?[0-9]+)\\W*(px|dp|dip|sp|sip|mm|pt|in)?");
	public static void styleText(TextView tv, String fontSize) {
		// Example: "14sp" sets size 14 in SP units, while null or unparseable text falls back to
		// 15 pixels.
		tv.setTextSize(getSizeUnits(fontSize), getSize(fontSize));
	}

	/**
	 * Parses a string in format "(value)(units)" into the numeric value part.
	 * 
	 * @param size
	 *            the string to be parsed
	 * @return the numeric value part of the input, else 15.
	 * 
	 * @see #getSizeUnits(String)
	 */
	public static float getSize(String size) {
		float sizeFloat = 15f;
		if (size != null) {
			size = size.trim();
			Matcher m = SIZED_VALUE.matcher(size);
			if (m.matches()) {
				// Example: " 12.5 dp " is trimmed and gives 12.5, while "big" does not match and
				// keeps 15.
				sizeFloat = Float.parseFloat(m.group(1));
			}
		}
		return sizeFloat;
	}

	/**
	 * Parses a string in format "(value)(units)" into a valid units value. If
	 * the units are not recognized, 0 (TypedValue.COMPLEX_UNIT_PX) will be
	 * returned.
	 * 
	 * @param size
	 *            the string to be parsed
	 * @return a valid TypedValue units value; default is
	 *         TypedValue.COMPLEX_UNIT_PX
	 * 
	 * @see #getSize(String)
	 */
	public static int getSizeUnits(String size) {
		// The values are the TypedValue unit constants. A number with no unit leaves group 2 null,
		// so "20" stays in pixels.
		int u = 0; // TypedValue.COMPLEX_UNIT_PX;
		if (size != null) {
			size = size.trim();
			Matcher m = SIZED_VALUE.matcher(size);
			if (m.matches() && m.groupCount() == 2) {
				String units = m.group(2);
				if ("px".equals(units)) {
					u = 0; // TypedValue.COMPLEX_UNIT_PX;
				} else if ("pt".equals(units)) {
					u = 3; // TypedValue.COMPLEX_UNIT_PT;
				} else if ("dp".equals(units) || "dip".equals(units)) {
					u = 1; // TypedValue.COMPLEX_UNIT_DIP;
				} else if ("sp".equals(units) || "sip".equals(units)) {
					u = 2; // TypedValue.COMPLEX_UNIT_SP;
				} else if ("pt".equals(units)) {
					u = 3; // TypedValue.COMPLEX_UNIT_PT;
				} else if ("mm".equals(units)) {
					u = 5; // TypedValue.COMPLEX_UNIT_MM;
				} else if ("in".equals(units)) {
					u = 4; // TypedValue.COMPLEX_UNIT_IN;
				}
			}
		}
		return u;
	}
}
