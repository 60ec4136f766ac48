package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2 (not served by any registry): a running request that can be cancelled; a
 * cancelled request calls back no more.
 */
public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancel(true);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
