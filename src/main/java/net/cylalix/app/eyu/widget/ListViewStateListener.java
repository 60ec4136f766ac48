package net.cylalix.app.eyu.widget;

/**
 * Footer states an AbstractAutoLoadAdapter asks its list to show while it loads more rows.
 */
public interface ListViewStateListener {

	void showLoadingView();

	void hideLoadingView();

	void showRetryView();

	void hideRetryView();
}
