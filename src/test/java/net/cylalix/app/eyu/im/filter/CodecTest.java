/*
 * Checks ClientMessageCodecFactory and ClientPushCodecFactory by encoding several messages into
 * one buffer and then decoding that buffer in three-byte slices, so frame boundaries fall inside
 * the slices. The IM codec carries NetMessageData built from a length, a type byte and a payload.
 * The push codec carries raw byte arrays. roundTrip returns the decoded objects in order, and each
 * test compares them with what went in.
 */
package net.cylalix.app.eyu.im.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

import net.cylalix.app.eyu.im.protobuf.Message;

/** The IM and push frames survive the codecs, also when they arrive cut into pieces. */
public class CodecTest {

	@Test
	public void imFramesOfEachKindComeBackWholeFromPieces() throws Exception {
		byte[] login = Message.Response.newBuilder().setCode(1).setType(2).setTime(42L).build().toByteArray();
		byte[] chat = Message.UserMsg.newBuilder().setFromID("1001").setToID("2001").setType(0)
				.setData(com.google.protobuf.ByteString.copyFromUtf8("你好")).build().toByteArray();
		// The first frame has length 0 and null data. It must come back as type 127 with an empty
		// array, which the assertions below check.
		List<Object> back = roundTrip(new ClientMessageCodecFactory(),
				new NetMessageData(0, (byte) 127, null),
				new NetMessageData(login.length, (byte) 6, login),
				new NetMessageData(chat.length, (byte) 4, chat));
		assertEquals(3, back.size());
		NetMessageData heartbeat = (NetMessageData) back.get(0);
		assertEquals(127, heartbeat.getType());
		assertEquals(0, heartbeat.getData().length);
		assertEquals(42L, Message.Response.parseFrom(((NetMessageData) back.get(1)).getData()).getTime());
		NetMessageData userMsg = (NetMessageData) back.get(2);
		assertEquals(4, userMsg.getType());
		assertEquals("你好", Message.UserMsg.parseFrom(userMsg.getData()).getData().toStringUtf8());
	}

	@Test
	public void pushTextComesBackWholeFromPieces() throws Exception {
		// Push frames are plain UTF-8 text and must come back byte for byte.
		byte[] auth = "1{\"username\":\"teacher1\",\"realname\":\"王芳\"}".getBytes(StandardCharsets.UTF_8);
		byte[] beat = "2".getBytes(StandardCharsets.UTF_8);
		List<Object> back = roundTrip(new ClientPushCodecFactory(), auth, beat);
		assertEquals(2, back.size());
		assertArrayEquals(auth, (byte[]) back.get(0));
		assertArrayEquals(beat, (byte[]) back.get(1));
	}

	/** Encodes the messages, then decodes the bytes fed three at a time. */
	private static List<Object> roundTrip(ProtocolCodecFactory codec, Object... messages) throws Exception {
		// ProtocolCodecSession collects encoder and decoder output in queues instead of sending it
		// anywhere.
		ProtocolCodecSession session = new ProtocolCodecSession();
		// a stream transport: frames may arrive in pieces
		session.setTransportMetadata(new DefaultTransportMetadata("test", "stream", false, true,
				SocketAddress.class, IoSessionConfig.class, Object.class));
		// Auto-expand lets the buffer grow past 64 bytes, since the total encoded length is not
		// known in advance.
		IoBuffer all = IoBuffer.allocate(64).setAutoExpand(true);
		for (Object message : messages) {
			codec.getEncoder(session).encode(session, message, session.getEncoderOutput());
			// Each encode is expected to leave one IoBuffer, which is polled at once. An extra
			// buffer would stay in the queue and fail the isEmpty check below.
			all.put((IoBuffer) session.getEncoderOutputQueue().poll());
		}
		all.flip();
		while (all.hasRemaining()) {
			// Slices are at most three bytes: 10 encoded bytes, for example, are fed as 3, 3, 3
			// and 1.
			byte[] piece = new byte[Math.min(3, all.remaining())];
			all.get(piece);
			// The same session is passed with every slice, so the bytes of an unfinished frame
			// must be kept between calls for the frame to decode once.
			codec.getDecoder(session).decode(session, IoBuffer.wrap(piece), session.getDecoderOutput());
		}
		assertTrue(session.getEncoderOutputQueue().isEmpty());
		return new ArrayList<Object>(session.getDecoderOutputQueue());
	}
}
