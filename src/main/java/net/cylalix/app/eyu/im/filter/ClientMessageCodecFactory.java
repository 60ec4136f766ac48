/*
 * The same encoder and decoder objects are returned for every session. Encoding writes the header
 * and then the body into a buffer of exactly the frame's size. Decoding emits a NetMessageData
 * only once a whole frame has arrived.
 */
package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * IM socket codec. One frame = 4-byte body length (big endian) + 1-byte package type + body
 * (protobuf bytes, empty for the heartbeat). Encodes and decodes {@link NetMessageData} in both
 * directions.
 */
public class ClientMessageCodecFactory implements ProtocolCodecFactory {
	/** 帧头长度: 4字节长度 + 1字节类型 */
	private static final int HEAD_LENGTH = 5;

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
				throws Exception {
			NetMessageData msg = (NetMessageData) message;
			// Null data gives length 0, so a heartbeat becomes a 5-byte frame: four zero length
			// bytes, then the type. A 10-byte body gives a 15-byte buffer.
			int length = msg.getData() == null ? 0 : msg.getLength();
			IoBuffer buffer = IoBuffer.allocate(HEAD_LENGTH + length);
			buffer.putInt(length);
			buffer.put(msg.getType());
			if (length > 0) {
				buffer.put(msg.getData(), 0, length);
			}
			// The flip sets the limit to the bytes just written and rewinds to position 0, so
			// write sends the whole frame from its start.
			buffer.flip();
			out.write(buffer);
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
				throws Exception {
			// Returning false here makes the cumulative decoder keep these bytes and call again
			// when more data arrives.
			if (in.remaining() < HEAD_LENGTH) {
				return false;
			}
			// The mark lets the read be rewound to the header. For example, if the header says 20
			// but only 12 body bytes are present, reset restores all of them for the next attempt.
			in.mark();
			int length = in.getInt();
			byte type = in.get();
			// 数据未收全，等待下一次
			if (in.remaining() < length) {
				in.reset();
				return false;
			}
			byte[] body = new byte[length];
			in.get(body);
			out.write(new NetMessageData(length, type, body));
			// Returning true makes the cumulative decoder call again with what is left, so several
			// frames that arrive together are each decoded.
			return true;
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
