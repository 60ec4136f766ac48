/*
 * Runs FinalHttp requests against a JDK HttpServer on a free port of the loopback address, or of
 * the host named in the eyu.host system property. The server echoes the request's Content-Type
 * header and body as text, so the tests assert on what the client really sent. FinalHttp answers
 * through AjaxCallBack. Each test saves the callback's value in a one-element array and calls
 * waitFor, which idles Robolectric's main looper until the value appears or ten seconds pass.
 */
package net.cylalix.app.eyu.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

/** The app's HTTP client against a loopback server: form and file posts, errors, downloads. */
@RunWith(RobolectricTestRunner.class)
public class FinalHttpTest {

	private HttpServer server;
	private String base;

	/** Answers with the request's content type and body; /missing is 404. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 keeps its default queue length.
		server = HttpServer.create(new InetSocketAddress(System.getProperty("eyu.host", "127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String text = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, StandardCharsets.UTF_8);
			// Only /missing gets an empty body. Any other path echoes at least the header line and
			// a newline, even "null\n" when no Content-Type was sent, so every other reply is a
			// 200 that has a body.
			byte[] out = ex.getRequestURI().getPath().equals("/missing") ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no body follows the 404 status.
			ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// base ends in a slash, so tests append bare paths such as "missing".
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void formsAndFilesArePostedAsTheServerReadsThem() throws Exception {
		AjaxParams form = new AjaxParams();
		form.put("username", "王芳");
		String reply = post(form);
		assertTrue(reply, reply.startsWith("application/x-www-form-urlencoded"));
		// The echoed body is still URL-encoded, so it is decoded before the Chinese value is
		// searched for.
		assertTrue(reply, URLDecoder.decode(reply, "UTF-8").contains("username=王芳"));

		File file = File.createTempFile("answer", ".txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("作业答案");
		}
		AjaxParams multipart = new AjaxParams();
		multipart.put("userId", "3001");
		// The file is put under the key "whatever", but the part must come out named fileData, as
		// setFileKey asks and the assertion below checks.
		multipart.put("whatever", file);
		multipart.setFileKey("fileData");
		reply = post(multipart);
		assertTrue(reply, reply.startsWith("multipart/form-data"));
		assertTrue(reply, reply.contains("name=\"fileData\"") && reply.contains("作业答案") && reply.contains("3001"));
	}

	@Test
	public void aServerErrorReachesOnFailureWithItsCode() {
		// The array lets the anonymous callback write the result. 0 means onFailure has not run
		// yet, which is why waitFor tests for a nonzero code.
		final int[] code = new int[1];
		new FinalHttp().post(base + "missing", new AjaxParams(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				code[0] = errorNo;
			}
		});
		waitFor(() -> code[0] != 0);
		assertEquals(404, code[0]);
	}

	@Test
	public void aDownloadIsWrittenToItsFile() throws Exception {
		final File target = new File(Files.createTempDirectory("dl").toFile(), "app.apk");
		final File[] done = new File[1];
		new FinalHttp().download(base + "app.apk", target.getPath(), new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File file) {
				done[0] = file;
			}
		});
		waitFor(() -> done[0] != null);
		assertEquals(target.getAbsolutePath(), done[0].getAbsolutePath());
		// The download request sends no Content-Type header, so the saved file starts with
		// "null\n", followed by the empty request body.
		assertTrue(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).startsWith("null\n"));
	}

	/**
	 * Posts the params to /echo and blocks until onSuccess has delivered the echoed Content-Type
	 * and body.
	 */
	private String post(AjaxParams params) {
		final String[] reply = new String[1];
		new FinalHttp().post(base + "echo", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * Each pass first fails the test if the deadline has passed, then runs anything posted to the
	 * main looper, where the callbacks are delivered, and then yields so the HTTP worker threads
	 * can progress.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}
}
