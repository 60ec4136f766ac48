/*
 * A pull-to-refresh container whose scrollable content is an AutoLoadListView, built from the same
 * XML attributes as the container.
 */
package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.eyu.widget.AutoLoadListView;

/**
 * 可下拉刷新、滚到底部自动加载更多的列表（AutoLoadListView）。
 */
public class PullToRefreshAutoLoadListView extends PullToRefreshAdapterViewBase<AutoLoadListView> {

	public PullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AutoLoadListView createRefreshableView(Context context, AttributeSet attrs) {
		// The base constructor calls this with the container's own attributes, and afterwards
		// clears the list's id and makes it visible.
		return new AutoLoadListView(context, attrs);
	}
}
