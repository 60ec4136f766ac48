package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 下拉刷新 / 上拉加载的外壳：中间是可滚动的 View（createRefreshableView），
 * 上下各有一个提示头。内容滚到顶（底）后继续拉动，拉过提示头的高度松手即开始刷新并通知监听者，
 * 刷新完后调用 onRefreshComplete 收起提示头。方向由 setMode 或属性 ptrMode 决定。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不能拉动 */
		DISABLED(0),
		/** 从顶部下拉 */
		PULL_FROM_START(1),
		/** 从底部上拉 */
		PULL_FROM_END(2),
		/** 两个方向都可以 */
		BOTH(3);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		static Mode mapIntToValue(int value) {
			for (Mode mode : values()) {
				if (mode.mIntValue == value) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新监听（任一方向） */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 分方向的刷新监听 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How much the content lags behind the finger. */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;

	private final LoadingLayout mHeaderLayout;

	private final LoadingLayout mFooterLayout;

	private final int mLoadingLayoutHeight;

	private final int mTouchSlop;

	private Mode mMode;

	/** The direction being pulled or refreshing: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode;

	private boolean mRefreshing;

	private boolean mBeingDragged;

	private float mInitialY;

	private float mLastX;

	private float mLastY;

	private OnRefreshListener<T> mOnRefreshListener;

	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingLayoutHeight = (int) (60 * getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		// The refreshable view was built from this view's attributes; it must not share its id
		// nor its visibility.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		updateUIForMode();
	}

	/**
	 * Builds the scrollable content; attrs are those of this view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content is scrolled to its top. */
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** True when the content is scrolled to its end. */
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Child views given to this view (from a layout or addView) go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(mRefreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public void setMode(Mode mode) {
		mMode = mode;
		updateUIForMode();
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * The labels of the header (includeStart) and/or the footer (includeEnd).
	 */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) {
					mHeaderLayout.setPullLabel(label);
				}
				if (includeEnd) {
					mFooterLayout.setPullLabel(label);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) {
					mHeaderLayout.setRefreshingLabel(label);
				}
				if (includeEnd) {
					mFooterLayout.setRefreshingLabel(label);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) {
					mHeaderLayout.setReleaseLabel(label);
				}
				if (includeEnd) {
					mFooterLayout.setReleaseLabel(label);
				}
			}
		};
	}

	/**
	 * Shows the header and refreshes as if the user had pulled down (or up, when only pulling up
	 * is allowed): the listener is called.
	 */
	public void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * @param doScroll whether to show the header or footer while refreshing
	 */
	public void setRefreshing(boolean doScroll) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return;
		}
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		startRefreshing(doScroll);
	}

	/**
	 * Ends the refresh and hides the header or footer.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setState(LoadingLayout.STATE_PULL);
		mFooterLayout.setState(LoadingLayout.STATE_PULL);
		scrollTo(0, 0);
	}

	private void startRefreshing(boolean doScroll) {
		mRefreshing = true;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		layout.setState(LoadingLayout.STATE_REFRESHING);
		if (doScroll) {
			scrollTo(0, mCurrentMode == Mode.PULL_FROM_END ? mLoadingLayoutHeight : -mLoadingLayoutHeight);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/**
	 * The header and footer sit just outside the visible area (negative padding) and come into
	 * view by scrolling this layout.
	 */
	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		setPadding(0, mMode.showHeaderLoadingLayout() ? -mLoadingLayoutHeight : 0, 0,
				mMode.showFooterLoadingLayout() ? -mLoadingLayoutHeight : 0);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = event.getY();
			mLastX = event.getX();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			float dx = event.getX() - mLastX;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mBeingDragged = true;
				} else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mBeingDragged = true;
				}
				mLastY = event.getY();
				mLastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only reached when no child took the touch, e.g. an empty list.
			mInitialY = mLastY = event.getY();
			mLastX = event.getX();
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				onInterceptTouchEvent(event);
			}
			if (mBeingDragged) {
				pullEvent(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (Math.abs(getScrollY()) >= mLoadingLayoutHeight
						&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					startRefreshing(true);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void pullEvent(float y) {
		mLastY = y;
		int scroll;
		LoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			scroll = Math.round(Math.max(mInitialY - y, 0) / FRICTION);
			layout = mFooterLayout;
		} else {
			scroll = Math.round(Math.min(mInitialY - y, 0) / FRICTION);
			layout = mHeaderLayout;
		}
		scrollTo(0, scroll);
		layout.setState(Math.abs(scroll) >= mLoadingLayoutHeight ? LoadingLayout.STATE_RELEASE
				: LoadingLayout.STATE_PULL);
	}
}
