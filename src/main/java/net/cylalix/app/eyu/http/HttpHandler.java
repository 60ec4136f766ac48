package net.cylalix.app.eyu.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * One request of {@link FinalHttp}, run on its executor. The body is read into a UTF-8 string,
 * or into the target file for a download. stop() aborts the request; no callback follows it.
 */
public class HttpHandler<T> implements Runnable {
	/** onLoading is reported at most once per this many ms, and once at the end. */
	private static final long LOADING_RATE = 1000;

	private final CloseableHttpClient client;
	private final HttpRequestBase request;
	private final AjaxCallBack<? super T> callBack;
	private final File target;
	private final boolean isResume;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;

	HttpHandler(CloseableHttpClient client, HttpRequestBase request,
			AjaxCallBack<? super T> callBack, File target, boolean isResume) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
		this.target = target;
		this.isResume = isResume;
	}

	public void stop() {
		stopped = true;
		request.abort();
	}

	@Override
	public void run() {
		if (stopped) {
			return;
		}
		handler.post(() -> callBack.onStart());
		try {
			long start = 0;
			if (target != null && isResume && target.isFile()) {
				start = target.length();
				request.setHeader("Range", "bytes=" + start + "-");
			}
			try (CloseableHttpResponse response = client.execute(request)) {
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() >= 300) {
					throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
				}
				HttpEntity entity = response.getEntity();
				final T result;
				if (target == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					read(entity, out, 0);
					@SuppressWarnings("unchecked")
					T body = (T) new String(out.toByteArray(), StandardCharsets.UTF_8);
					result = body;
				} else {
					// Appends only when the server really sent the rest of the file.
					boolean append = start > 0 && status.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT;
					try (OutputStream out = new FileOutputStream(target, append)) {
						read(entity, out, append ? start : 0);
					}
					@SuppressWarnings("unchecked")
					T file = (T) target;
					result = file;
				}
				if (!stopped) {
					handler.post(() -> callBack.onSuccess(result));
				}
			}
		} catch (final Exception | LinkageError e) {
			// LinkageError: on a connect timeout the library builds its ConnectTimeoutException
			// with a constructor the platform's older copy of that class lacks.
			if (!stopped) {
				final int errorNo = e instanceof HttpResponseException
						? ((HttpResponseException) e).getStatusCode() : 0;
				handler.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		}
	}

	/** Copies the body to out, reporting progress; done counts bytes already on disk. */
	private void read(HttpEntity entity, OutputStream out, long done) throws IOException {
		if (entity == null) {
			return;
		}
		long length = entity.getContentLength();
		final long count = length < 0 ? -1 : length + done;
		long current = done;
		long reported = -1;
		long lastReport = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = entity.getContent()) {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= LOADING_RATE) {
					lastReport = now;
					reported = current;
					final long read = current;
					handler.post(() -> callBack.onLoading(count, read));
				}
			}
		}
		if (reported != current) {
			final long read = current;
			handler.post(() -> callBack.onLoading(count, read));
		}
	}
}
