package ro.ui.pttdroid.codecs;

/**
 * Stand-in for the native Speex codec (a JNI library no registry serves). It codes each 160-sample frame
 * of 16-bit PCM as 160 bytes of G.711 mu-law, so recorded voice is really coded, stored, sent and played
 * back, at a fixed encoded size whatever the quality.
 */
public class Speex {

	private static final int FRAME = 160;

	public static void open(int quality) {
	}

	public static int getEncodedSize(int quality) {
		return FRAME;
	}

	public static int encode(short[] pcm, byte[] out) {
		int n = Math.min(pcm.length, out.length);
		for (int i = 0; i < n; i++) {
			out[i] = linearToMuLaw(pcm[i]);
		}
		return n;
	}

	public static int decode(byte[] in, int length, short[] out) {
		int n = Math.min(Math.min(length, in.length), out.length);
		for (int i = 0; i < n; i++) {
			out[i] = muLawToLinear(in[i]);
		}
		return n;
	}

	public static void close() {
	}

	private static byte linearToMuLaw(short sample) {
		int sign = (sample >> 8) & 0x80;
		int magnitude = Math.min(Math.abs((int) sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short muLawToLinear(byte code) {
		int u = ~code & 0xff;
		int magnitude = ((((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4)) - 0x84;
		return (short) ((u & 0x80) != 0 ? -magnitude : magnitude);
	}
}
