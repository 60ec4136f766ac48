package net.cylalix.app.eyu.http.async;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer helpers.
 */
public class TaskExecutor {

	/**
	 * Runs task after delay ms, then every period ms; a period of 0 or less runs it once.
	 * Cancel the returned Timer to stop it.
	 */
	public static Timer startTimerTask(final Runnable task, long delay, long period) {
		Timer timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		};
		if (period > 0) {
			timer.schedule(timerTask, delay, period);
		} else {
			timer.schedule(timerTask, delay);
		}
		return timer;
	}
}
