/*
 * A base for pull-to-refresh containers whose content is an AbsListView. It forwards the adapter,
 * the item-click listener and the empty view to the inner list it gets from getRefreshableView, so
 * callers need not reach into it.
 */
package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 列表类的下拉刷新外壳：适配器、点击和空视图交给里面的列表。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * The given view is shown instead of the list while the list has no rows.
	 */
	public void setEmptyView(View emptyView) {
		// AdapterView only toggles visibility between itself and the empty view, so the empty view
		// must already be placed in a layout.
		getRefreshableView().setEmptyView(emptyView);
	}
}
