package net.cylalix.app.eyu.ui.archives.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the publish menu: its buttons fly out of and back into the top right corner of
 * their container (where the menu button sits), the menu button turns, and a chosen button grows
 * while the others shrink away.
 */
public class PathAnimation {

	/**
	 * Turns a view about its centre, e.g. 0 to -225 degrees as the menu opens.
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * The chosen button grows to three times its size and fades out.
	 */
	public static Animation getMaxAnimation(int durationMillis) {
		return scaleAndFade(3f, durationMillis);
	}

	/**
	 * The other buttons shrink to nothing and fade out.
	 */
	public static Animation getMiniAnimation(int durationMillis) {
		return scaleAndFade(0f, durationMillis);
	}

	private static Animation scaleAndFade(float toScale, int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, toScale, 1f, toScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * Shows the buttons: each flies from the corner to its place and fades in.
	 */
	public static void startAnimationsOut(ViewGroup viewGroup, int durationMillis) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.startAnimation(fly(cornerX(viewGroup, child), 0, cornerY(child), 0, 0f, 1f,
					durationMillis, i * 50));
		}
	}

	/**
	 * Hides the buttons: each flies back into the corner and fades out.
	 */
	public static void startAnimationsIn(ViewGroup viewGroup, int durationMillis) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			child.startAnimation(fly(0, cornerX(viewGroup, child), 0, cornerY(child), 1f, 0f,
					durationMillis, (count - 1 - i) * 50));
		}
	}

	private static Animation fly(float fromX, float toX, float fromY, float toY, float fromAlpha,
			float toAlpha, int durationMillis, int startOffset) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(durationMillis);
		set.setStartOffset(startOffset);
		set.setFillAfter(true);
		return set;
	}

	/** Horizontal distance from the child to the container's right edge. */
	private static float cornerX(ViewGroup viewGroup, View child) {
		return viewGroup.getWidth() - child.getRight();
	}

	/** Vertical distance from the child to the container's top edge. */
	private static float cornerY(View child) {
		return -child.getTop();
	}
}
