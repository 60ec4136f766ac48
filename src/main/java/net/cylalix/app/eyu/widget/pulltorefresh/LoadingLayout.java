/*
 * The header or footer row of the pull-to-refresh container: a spinner and a label, centred.
 * setState picks one of three labels and shows the spinner only while refreshing. Each label
 * setter stores its text and reapplies the current state, so a change to the visible label shows
 * at once. The header flag picks the default pull and release texts; the refreshing text is the
 * same for both.
 */
package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header or footer of a PullToRefreshBase: a label, and a spinner while refreshing.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	static final int STATE_PULL = 0;

	static final int STATE_RELEASE = 1;

	static final int STATE_REFRESHING = 2;

	private final ProgressBar mProgress;

	private final TextView mLabel;

	private CharSequence mPullLabel;

	private CharSequence mReleaseLabel;

	private CharSequence mRefreshingLabel = "正在载入...";

	private int mState = STATE_PULL;

	LoadingLayout(Context context, boolean header) {
		super(context);
		setGravity(Gravity.CENTER);
		mPullLabel = header ? "下拉刷新" : "上拉加载更多";
		mReleaseLabel = header ? "放开刷新..." : "放开加载...";
		// The spinner is 20 dp square, and half of that is used as the gap between spinner and
		// label.
		int spinner = (int) (20 * getResources().getDisplayMetrics().density);
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(spinner, spinner));
		mLabel = new TextView(context);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLabel.setTextColor(0xff888888);
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setPadding(spinner / 2, 0, 0, 0);
		addView(mLabel);
		// Applies the initial pull label; until this call the label is empty.
		setState(STATE_PULL);
	}

	void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// Any state other than REFRESHING or RELEASE shows the pull label.
		mLabel.setText(state == STATE_REFRESHING ? mRefreshingLabel
				: state == STATE_RELEASE ? mReleaseLabel : mPullLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// Reapplying mState updates the text now if the pull label is the one showing.
		setState(mState);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		setState(mState);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		setState(mState);
	}
}
