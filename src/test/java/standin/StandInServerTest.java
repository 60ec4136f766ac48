package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/** The server stand-in: login over HTTP, chat relay between two app-side IM connections. */
public class StandInServerTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		JsonObject ok = post("edu_messenger/dataService/mockLogin.action",
				"studentCanLogin=true&username=teacher1&password=abc123");
		// Per these assertions, "000000" means the login succeeded and "301003" means the password
		// was wrong.
		assertEquals("000000", ok.get("result").getAsString());
		assertEquals("1001", ok.getAsJsonObject("userinfo").get("personid").getAsString());

		JsonObject wrong = post("edu_messenger/dataService/mockLogin.action",
				"studentCanLogin=true&username=teacher1&password=abc124");
		assertEquals("301003", wrong.get("result").getAsString());
		assertFalse(wrong.get("desc").getAsString().isEmpty());
	}

	@Test
	public void chatMessageIsRelayed() throws Exception {
		ImClient teacher = new ImClient("teacher1", "1001");
		ImClient parent = new ImClient("parent1", "2001");
		try {
			Message.UserMsg msg = Message.UserMsg.newBuilder().setType(0).setIsGroup(0).setFromID("1001")
					.setRealname("王芳").setToID("2001").setToRealName("张伟").setCmid(42L)
					.setData(ByteString.copyFromUtf8("你好")).build();
			// Frame type 4 carries a UserMsg; the cmid 42 lets the sender match the delivery
			// report below.
			teacher.send(4, msg.toByteArray());

			Message.UserMsg got = Message.UserMsg.parseFrom(parent.next(4).getData());
			assertEquals("你好", got.getData().toStringUtf8());
			assertEquals("1001", got.getFromID());
			// The sender leaves msgid unset, so a non-empty msgid shows the server assigned one
			// while relaying.
			assertFalse(got.getMsgid().isEmpty());

			// The sender's type 6 Response reports the relay: it echoes type 4 and the cmid 42
			// sent above, and code 1 is the success value also expected at login.
			Message.Response report = Message.Response.parseFrom(teacher.next(6).getData());
			assertEquals(4, report.getType());
			assertEquals(1, report.getCode());
			assertEquals(42L, report.getCmid());
		} finally {
			teacher.close();
			parent.close();
		}
	}

	private static JsonObject post(String route, String form) throws Exception {
		// HOST is used without a port, so the request goes to the default HTTP port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandInServer.HOST + "/" + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** An app-side IM connection: the app's codec, logged in with a Login frame. */
	private static final class ImClient {
		/**
		 * Filled by the connector's I/O thread in messageReceived and drained by the test thread
		 * in next.
		 */
		private final BlockingQueue<NetMessageData> received = new LinkedBlockingQueue<NetMessageData>();
		private final NioSocketConnector connector = new NioSocketConnector();
		private final IoSession session;

		ImClient(String account, String personid) throws Exception {
			// The codec must be in the chain before connect, so that the handler receives decoded
			// NetMessageData and the cast below holds.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientMessageCodecFactory()));
			connector.setHandler(new IoHandlerAdapter() {
				@Override
				public void messageReceived(IoSession session, Object message) {
					received.add((NetMessageData) message);
				}
			});
			session = connector.connect(new InetSocketAddress(StandInServer.HOST, StandInServer.IM_PORT))
					.awaitUninterruptibly().getSession();
			send(2, Message.Login.newBuilder().setUsername(account).setPersonid(personid)
					.setPassword("PASSWORD_PLACEHOLDER").build().toByteArray());
			// The constructor returns only after a login reply with code 1, so sends made after
			// construction go over a logged-in session.
			Message.Response login = Message.Response.parseFrom(next(2).getData());
			assertEquals(1, login.getCode());
		}

		void send(int type, byte[] body) {
			session.write(new NetMessageData(body.length, (byte) type, body));
		}

		/** The next received frame of a type (frames of other types are skipped). */
		NetMessageData next(int type) throws InterruptedException {
			while (true) {
				// Each poll waits up to 5 s, and each skipped frame starts a new wait; a timeout
				// returns null and fails the assertion.
				NetMessageData d = received.poll(5, TimeUnit.SECONDS);
				assertNotNull("no frame of type " + type, d);
				if (d.getType() == type) {
					return d;
				}
			}
		}

		void close() {
			session.closeNow();
			connector.dispose();
		}
	}
}
