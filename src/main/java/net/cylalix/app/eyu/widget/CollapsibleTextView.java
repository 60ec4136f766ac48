/*
 * Shows a block of text cut to a few lines, with a toggle link underneath when the text is longer
 * than a threshold. Each setDesc or click clears mFlag, so the next onLayout evaluates the text
 * once. Text of at most mShowMaxLineCount lines is shown in full with the link hidden. Longer text
 * is handed to a posted runnable that flips between collapsed and expanded, and setDesc sets the
 * expanded state so that the first flip collapses it.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 该控件默认显示为4行，多余内容将被隐藏。<br />
 * 点击展开会显示更多内容，点击收起会隐藏多余内容。
 */
public class CollapsibleTextView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * 描述性TextView
	 */
	private TextView mDescTv;
	/**
	 * 操作型TextView
	 */
	private TextView mDescOpTv;
	/**
	 * 默认显示4行
	 */
	private int mDefaultLineCount = 4;
	/**
	 * 最多显示6行
	 */
	private int mShowMaxLineCount = 6;
	/**
	 * Holds one of the COLLAPSIBLE_STATE constants; InnerRunnable reads it to decide which way to
	 * flip.
	 */
	private int mState;
	/**
	 * 无折叠
	 */
	private static final int COLLAPSIBLE_STATE_NONE = 0;
	/**
	 * 收起状态
	 */
	private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
	/**
	 * 展开状态
	 */
	private static final int COLLAPSIBLE_STATE_SPREAD = 2;
	private String mShrinkup = "收起";
	private String mSpread = "展开全文...";
	/**
	 * True once onLayout has evaluated the current text, so the layouts caused by changing
	 * maxLines do not toggle again.
	 */
	private boolean mFlag;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = inflate(context, R.layout.collapsible_textview, this);
		// inflate with this view as root returns this view, so the padding applies to the layout
		// itself.
		view.setPadding(0, -1, 0, 0);
		mDescTv = (TextView) view.findViewById(R.id.desc_tv);
		mDescOpTv = (TextView) view.findViewById(R.id.desc_op_tv);
		mDescOpTv.setOnClickListener(this);
	}

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	/**
	 * 默认显示的行数
	 */
	public void setDefaultLineCount(int count) {
		mDefaultLineCount = count;
	}

	/**
	 * 设置最多显示的行数
	 */
	public void setShowMaxLineCount(int count) {
		mShowMaxLineCount = count;
	}

	/**
	 * 收起时显示的文字
	 */
	public void setShrinkupText(String text) {
		mShrinkup = text;
	}

	/**
	 * 展开时显示的文字
	 */
	public void setSpreadText(String text) {
		mSpread = text;
	}
	
	/**
	 * 描述性颜色
	 */
	public void setShrinkupColor(int color) {
		mDescTv.setTextColor(color);
	}
	
	/**
	 * 操作性颜色
	 */
	public void setSpreadColor(int color) {
		mDescOpTv.setTextColor(color);
	}

	public final void setDesc(CharSequence charSequence) {
		setDesc(charSequence, TextView.BufferType.NORMAL);
	}

	public final void setDesc(CharSequence charSequence,
			TextView.BufferType bufferType) {
		mDescTv.setText(charSequence, bufferType);
		mState = COLLAPSIBLE_STATE_SPREAD;
		mFlag = false;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		mFlag = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mFlag) {
			mFlag = true;
			// Example with the defaults: 5 lines is at most 6, so all lines show and the link is
			// hidden; 9 lines goes to the runnable, which cuts the text to 4 lines and shows the
			// spread text.
			if (mDescTv.getLineCount() <= mShowMaxLineCount) {
				mState = COLLAPSIBLE_STATE_NONE;
				mDescOpTv.setVisibility(View.GONE);
				mDescTv.setMaxLines(mShowMaxLineCount + 1);
			} else {
				// Posted so that maxLines changes after the current layout pass rather than inside
				// it.
				post(new InnerRunnable());
			}
		}
	}

	private class InnerRunnable implements Runnable {
		@Override
		public void run() {
			if (mState == COLLAPSIBLE_STATE_SPREAD) {
				mDescTv.setMaxLines(mDefaultLineCount);
				mDescOpTv.setVisibility(View.VISIBLE);
				mDescOpTv.setText(mSpread);
				mState = COLLAPSIBLE_STATE_SHRINKUP;
			} else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
				mDescTv.setMaxLines(Integer.MAX_VALUE);
				mDescOpTv.setVisibility(View.VISIBLE);
				mDescOpTv.setText(mShrinkup);
				mState = COLLAPSIBLE_STATE_SPREAD;
			}
		}
	}
}
