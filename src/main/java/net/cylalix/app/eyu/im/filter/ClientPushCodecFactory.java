/*
 * Frames raw byte arrays with a 4-byte length prefix. The same encoder and decoder objects are
 * handed to every session. Decoding waits until a full frame has arrived before emitting its
 * bytes.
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
 * Push socket codec. One frame = 4-byte length (big endian) + bytes (UTF-8 text). Written and
 * received messages are byte[].
 */
public class ClientPushCodecFactory implements ProtocolCodecFactory {

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
				throws Exception {
			byte[] data = (byte[]) message;
			// A 3-byte message becomes a 7-byte frame that starts with 00 00 00 03. An empty array
			// becomes just the four length bytes.
			IoBuffer buffer = IoBuffer.allocate(4 + data.length);
			buffer.putInt(data.length);
			buffer.put(data);
			// The flip sets the limit to the bytes written and rewinds, so the whole frame is
			// sent.
			buffer.flip();
			out.write(buffer);
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
				throws Exception {
			// With fewer than 4 bytes the length is not yet known, so false leaves them buffered
			// until more arrive.
			if (in.remaining() < 4) {
				return false;
			}
			// If the body is incomplete, reset rewinds to before the length so the whole frame is
			// read again later.
			in.mark();
			int length = in.getInt();
			if (in.remaining() < length) {
				in.reset();
				return false;
			}
			byte[] data = new byte[length];
			in.get(data);
			out.write(data);
			// Returning true makes the decoder try again on any bytes left, one frame per call.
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
