/*
 * Placeholder shown when a list has no data, made of a refresh icon and a tip line. Tapping the
 * icon calls the OnLoadListener and starts an endless spin with a loading tip. The owner calls
 * stopAnimation when loading ends, which restores either the given tip or the default one.
 * isRoating keeps a tap during a spin from starting another load.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;

public class EmptyView extends RelativeLayout {

	private ImageView refreshBtn;
	private TextView tip;
	private Context context = null;
	private Animation rotateAnimation;
	private boolean isRoating = false;
	OnLoadListener mOnLoadListener;

	public EmptyView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.empty_view, this);
		refreshBtn = (ImageView) findViewById(R.id.refreshBtn);
		tip = (TextView) findViewById(R.id.tip);
		setTip("暂无数据\n点击刷新");

		// A full turn about the view's own centre (1 is RELATIVE_TO_SELF, with 0.5 for both
		// pivots), one second per turn, repeated forever at constant speed.
		rotateAnimation = new RotateAnimation(0, 359, 1, 0.5f, 1, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lint = new LinearInterpolator();
		rotateAnimation.setInterpolator(lint);
		rotateAnimation.setFillAfter(true);

		refreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called only when no spin is running; startAnimation also does
				// nothing in that case.
				if (mOnLoadListener != null && !isRoating)
					mOnLoadListener.onLoad();
				startAnimation();
			}
		});
	}

	public void startAnimation(String... tips) {
		if (rotateAnimation != null && !isRoating) {
			refreshBtn.startAnimation(rotateAnimation);
			isRoating = true;
			// Only the first of the varargs tips is used; if none is given, the default loading
			// tip is shown.
			if (tips != null && tips.length > 0)
				setTip(tips[0]);
			else
				setTip("正在加载");
		}
	}

	public void stopAnimation(String... tips) {
		if (rotateAnimation != null && isRoating) {
			rotateAnimation.cancel();
		}
		// Reset even when no spin was running, so a later tap can load again.
		isRoating = false;
		if (tips != null && tips.length > 0)
			setTip(tips[0]);
		else
			setTip("暂无数据\n点击刷新");
	}

	public void setOnLoadListener(OnLoadListener mOnLoadListener) {
		this.mOnLoadListener = mOnLoadListener;
	}

	public ImageView getRefreshBtn() {
		return refreshBtn;
	}

	public void setTip(String tips) {
		// Null or empty text keeps the previous tip.
		if (!TextUtils.isEmpty(tips))
			tip.setText(tips);
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
