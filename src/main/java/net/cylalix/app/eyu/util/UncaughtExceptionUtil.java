package net.cylalix.app.eyu.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test builds: writes each crash with device data to crash/crash-TIME.txt in the app's files
 * folder, then hands it to the handler that was set before.
 */
public class UncaughtExceptionUtil implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public UncaughtExceptionUtil(Context context) {
		this.context = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Every screen installs one; keep chaining to the original handler only.
		this.defaultHandler = current instanceof UncaughtExceptionUtil
				? ((UncaughtExceptionUtil) current).defaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = context.getExternalFilesDir("crash");
			if (dir == null) {
				dir = new File(context.getFilesDir(), "crash");
			}
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")))) {
				pw.println("time: " + time);
				pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
						+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
				pw.println("thread: " + thread.getName());
				ex.printStackTrace(pw);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
