/*
 * Requests go through an unbounded cached thread pool, and progress is posted on every upload
 * write and every download read. xUtils 2 instead runs its requests on a pool of three threads by
 * default and limits onLoading to the callback's rate.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Stand-in for xUtils 2's HttpUtils (not served by any registry). It hands the requests on to Apache
 * HttpClient on a background thread and calls back on the main thread: onStart, onLoading while the body
 * is sent (uploads) or received (downloads), then onSuccess or onFailure.
 */
public class HttpUtils {

	/**
	 * A cached pool starts a new thread for each request that finds no idle one, with no upper
	 * limit. xUtils 2's request pool defaults to three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final HttpRequestBase request;
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(new Progress(params.getEntity(), callBack));
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		return run(request, callBack, null);
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return run(new HttpGet(url), callBack, new File(target));
	}

	@SuppressWarnings("unchecked")
	private <T> HttpHandler<T> run(final HttpRequestBase request, final RequestCallBack<T> callBack,
			final File target) {
		final HttpHandler<T> handler = new HttpHandler<T>() {
			@Override
			public void cancel(boolean mayInterruptIfRunning) {
				super.cancel(mayInterruptIfRunning);
				request.abort();
			}
		};
		post(handler, new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.submit(new Runnable() {
			public void run() {
				int status = 0;
				// No SSL socket factory of the library: the platform's older org.apache.http.conn.ssl
				// classes fail to link with it (FinalHttp brings its own; the addresses here are http).
				try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(
						new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
						.build()) {
					HttpResponse response = client.execute(request);
					status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						EntityUtils.consumeQuietly(response.getEntity());
						throw new IOException(response.getStatusLine().toString());
					}
					final Object result = target == null ? EntityUtils.toString(response.getEntity(), "UTF-8")
							: save(response.getEntity(), target, handler, callBack);
					final int code = status;
					post(handler, new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) result, code));
						}
					});
				} catch (final IOException e) {
					final int code = status;
					post(handler, new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(code, e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		});
		return handler;
	}

	private File save(HttpEntity entity, File target, HttpHandler<?> handler, final RequestCallBack<?> callBack)
			throws IOException {
		final long total = entity.getContentLength();
		long current = 0;
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				final long done = current;
				// One onLoading call is posted for each read of up to 8 KiB, whatever the time
				// since the last one. xUtils 2 calls onLoading no more often than the callback's
				// rate, once a second by default.
				post(handler, new Runnable() {
					public void run() {
						callBack.onLoading(total, done, false);
					}
				});
			}
		}
		return target;
	}

	private static void post(final HttpHandler<?> handler, final Runnable callback) {
		MAIN.post(new Runnable() {
			public void run() {
				if (!handler.isCancelled()) {
					callback.run();
				}
			}
		});
	}

	/** Tells the callback how much of the body has been sent. */
	private static class Progress extends HttpEntityWrapper {
		private final RequestCallBack<?> callBack;

		Progress(HttpEntity entity, RequestCallBack<?> callBack) {
			super(entity);
			this.callBack = callBack;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			final long total = getContentLength();
			super.writeTo(new FilterOutputStream(out) {
				long current;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					current += len;
					final long done = current;
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onLoading(total, done, true);
						}
					});
				}
			});
		}
	}
}
