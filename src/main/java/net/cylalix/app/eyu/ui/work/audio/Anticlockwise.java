package net.cylalix.app.eyu.ui.work.audio;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * A countdown shown as "mm:ss". initTime sets the length, reStart counts down from it, onPause
 * and onResume hold and continue the count, and the listener hears when it reaches 00:00.
 */
public class Anticlockwise extends Chronometer {

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	/** Length of the countdown in seconds. */
	private long mTime;

	private long mPausedAt;

	/** Counting down; setBase also ticks, and only a running count ends. */
	private boolean mCounting;

	private OnTimeCompleteListener mListener;

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(new OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (!mCounting) {
					return;
				}
				long left = mTime - (SystemClock.elapsedRealtime() - getBase()) / 1000;
				if (left <= 0) {
					mCounting = false;
					stop();
					updateTimeText(0);
					if (mListener != null) {
						mListener.onTimeComplete();
					}
				} else {
					updateTimeText(left);
				}
			}
		});
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the length and holds the count at its start, so reStart or onResume counts the whole
	 * length.
	 */
	public void initTime(long seconds) {
		mTime = seconds;
		mCounting = false;
		mPausedAt = SystemClock.elapsedRealtime();
		setBase(mPausedAt);
		updateTimeText(seconds);
	}

	public void reStart() {
		mCounting = true;
		setBase(SystemClock.elapsedRealtime());
		start();
	}

	public void onPause() {
		mCounting = false;
		mPausedAt = SystemClock.elapsedRealtime();
		stop();
	}

	public void onResume() {
		// The base moves on by the paused time, so the count goes on where it stopped.
		mCounting = true;
		setBase(getBase() + SystemClock.elapsedRealtime() - mPausedAt);
		start();
	}

	private void updateTimeText(long seconds) {
		setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
	}
}
