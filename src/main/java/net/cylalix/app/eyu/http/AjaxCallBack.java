package net.cylalix.app.eyu.http;

/**
 * Result callback of a {@link FinalHttp} request. Every method is called on the main thread:
 * onStart first, then onLoading while the response body is read, then onSuccess or onFailure.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/**
	 * @param count total length of the body, -1 when the server does not send it
	 * @param current bytes read so far
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo the HTTP status code for an error response, 0 for a network or I/O error
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
