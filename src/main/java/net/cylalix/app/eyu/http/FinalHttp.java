package net.cylalix.app.eyu.http;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Asynchronous HTTP client on Apache HttpClient. Requests run on this instance's own threads;
 * the {@link AjaxCallBack} methods are called on the main thread.
 */
public class FinalHttp {
	private final int maxConnections;
	private int timeout;
	private int maxRetries;
	private final ThreadPoolExecutor executor;
	private CloseableHttpClient client;

	public FinalHttp() {
		this(10, 10 * 1000, 5, 3);
	}

	/**
	 * @param socketTimeout connect and read timeout in ms
	 * @param maxRetries retries of a request that failed on an I/O error
	 * @param httpThreadCount threads running this instance's requests
	 */
	public FinalHttp(int maxConnections, int socketTimeout, int maxRetries, int httpThreadCount) {
		this.maxConnections = maxConnections;
		this.timeout = socketTimeout;
		this.maxRetries = maxRetries;
		executor = new ThreadPoolExecutor(httpThreadCount, httpThreadCount, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	/** Connect and read timeout in ms. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Must be called before the first request of this instance. */
	public void configRequestExecutionRetryCount(int count) {
		this.maxRetries = count;
	}

	public void get(String url, AjaxCallBack<? super String> callBack) {
		get(url, null, callBack);
	}

	/** The parameters, if any, are appended to the URL as a query string. */
	public void get(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
		}
		send(new HttpGet(url), callBack, null, false);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
		post(url, params == null ? null : params.getEntity(), null, callBack);
	}

	/**
	 * @param contentType sent as the Content-Type header; null keeps the entity's own
	 */
	public void post(String url, HttpEntity entity, String contentType,
			AjaxCallBack<? super String> callBack) {
		HttpPost post = new HttpPost(url);
		if (entity != null) {
			post.setEntity(entity);
		}
		if (contentType != null) {
			post.setHeader("Content-Type", contentType);
		}
		send(post, callBack, null, false);
	}

	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		return download(url, target, false, callBack);
	}

	/**
	 * Saves the response body to target and hands that file to onSuccess.
	 *
	 * @param isResume continue a partly downloaded target with a Range request
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		return send(new HttpGet(url), callBack, new File(target), isResume);
	}

	private <T> HttpHandler<T> send(HttpRequestBase request, AjaxCallBack<? super T> callBack,
			File target, boolean isResume) {
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).setConnectionRequestTimeout(timeout).build());
		HttpHandler<T> handler = new HttpHandler<T>(getClient(), request, callBack, target, isResume);
		executor.execute(handler);
		return handler;
	}

	private synchronized CloseableHttpClient getClient() {
		if (client == null) {
			// The library's own SSL socket factory is left out: the platform carries older copies
			// of the classes it needs (org.apache.http.conn.ssl), which fail to link with it.
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new PlatformSslSocketFactory())
							.build());
			manager.setMaxTotal(maxConnections);
			manager.setDefaultMaxPerRoute(maxConnections);
			client = HttpClients.custom()
					.setConnectionManager(manager)
					.setRetryHandler(new DefaultHttpRequestRetryHandler(maxRetries, false))
					.build();
		}
		return client;
	}

	/** https through the platform's default SSL socket factory, checking the host name. */
	private static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	}
}
