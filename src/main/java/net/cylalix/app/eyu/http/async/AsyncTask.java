package net.cylalix.app.eyu.http.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's own background task, in the manner of android.os.AsyncTask: onPreExecute runs on the
 * calling thread, doInBackground on a background thread, onPostExecute on the main thread.
 * Tasks run one after another, in the order they were executed.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		EXECUTOR.execute(() -> {
			final Result result = doInBackground(params);
			new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
		});
		return this;
	}
}
