/*
 * Plays a short alert sound from a raw resource and triggers device vibration; each call creates
 * its own MediaPlayer or looks up the Vibrator service.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import net.cylalix.app.eyu.jiaxiaobang.R;

public class TipHelper {
    	/**
    	 * These are shared mutable settings, so reassigning them changes every later vibration.
    	 */
    	public static long milliseconds = 300;
    	public static long[] pattern = {30, 200, 50, 300};
    	
        public static synchronized void play(Context mContext) {
        	MediaPlayer mMediaPlayer = MediaPlayer.create(mContext, R.raw.ms);
        	mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		@Override
        		public void onCompletion(MediaPlayer mp) {
        			// Releasing the player on completion frees the one that each play call
        			// creates, since nothing else keeps a reference to it.
        			mp.release();
        		}
        	});
        	mMediaPlayer.start();
        }

        public static synchronized void vibrator(Context mContext) {
        	Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        	vib.vibrate(milliseconds);
        }
        
        public static void vibrator(Context mContext, boolean isRepeat) {
        	Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        	// Repeat index 1 loops the pattern from its second entry until it is cancelled, and -1
        	// plays it once.
        	vib.vibrate(pattern, isRepeat ? 1 : -1);
        }


}
