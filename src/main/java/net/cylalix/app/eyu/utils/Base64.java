package net.cylalix.app.eyu.utils;

/**
 * Base64 with the flags of android.util.Base64, to which it hands on.
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
