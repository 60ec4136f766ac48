/*
 * Puts an ArchivesAutoListView inside the pull-to-refresh base, so one list is refreshed by
 * pulling down and asks for more pages at its end.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh shell around an ArchivesAutoListView.
 */
public class ArchivesPullToRefreshAutoLoadListView extends PullToRefreshAdapterViewBase<ArchivesAutoListView> {

	public ArchivesPullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ArchivesAutoListView createRefreshableView(Context context, AttributeSet attrs) {
		// The inner list gets the shell's XML attributes, so settings written on the shell reach
		// it too.
		return new ArchivesAutoListView(context, attrs);
	}
}
