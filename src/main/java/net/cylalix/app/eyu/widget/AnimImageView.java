/*
 * Looks up its AnimationDrawable each time it is started or stopped, so a drawable set later in
 * code is also found; when there is none, both calls do nothing.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 语音气泡：播放时动画。动画取自属性 anim_list_resource（flag 0 放左边，1 放右边），
 * 或者布局里给的 animation-list 复合图片/背景。
 */
public class AnimImageView extends TextView {

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimImageView);
		// 0 means the attribute is absent, and the drawables given in the layout are kept as they
		// are.
		int animRes = a.getResourceId(R.styleable.AnimImageView_anim_list_resource, 0);
		int flag = a.getInt(R.styleable.AnimImageView_flag, 0);
		a.recycle();
		if (animRes != 0) {
			Drawable anim = getResources().getDrawable(animRes);
			if (flag == 0) {
				setCompoundDrawablesWithIntrinsicBounds(anim, null, null, null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null, anim, null);
			}
		}
	}

	public void startAnim() {
		AnimationDrawable anim = findAnimation();
		if (anim != null) {
			// Stopping first makes start begin again from the first frame, even when the animation
			// is already running.
			anim.stop();
			anim.start();
		}
	}

	/**
	 * Stops and shows the first frame again.
	 */
	public void stopAnim() {
		AnimationDrawable anim = findAnimation();
		if (anim != null) {
			anim.stop();
			anim.selectDrawable(0);
		}
	}

	/**
	 * Compound drawables are checked in left, top, right, bottom order and the first animation
	 * wins; the background is the fallback.
	 */
	private AnimationDrawable findAnimation() {
		for (Drawable d : getCompoundDrawables()) {
			if (d instanceof AnimationDrawable) {
				return (AnimationDrawable) d;
			}
		}
		Drawable background = getBackground();
		return background instanceof AnimationDrawable ? (AnimationDrawable) background : null;
	}
}
