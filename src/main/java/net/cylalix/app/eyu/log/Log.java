/*
 * Wraps android.util.Log behind one process-wide switch. Every call checks the static enabled
 * flag, which starts true, and the one-argument forms log under the fixed tag "eyu".
 */
package net.cylalix.app.eyu.log;

/**
 * 日志开关：打开时把日志交给 android.util.Log，关闭时不输出。
 * 只带内容的写法使用默认 tag。
 */
public class Log {

	private static final String TAG = "eyu";

	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null".
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
