package net.cylalix.app.eyu.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The app's storage folders (under the app's external files folder, or its internal one when
 * there is no external storage), and block reads and appends on one file at a time:
 * startControl(path), then read/append, then closeControl().
 * Every getInstance call returns a new object, since each keeps its own open file.
 */
public class LocalFileControl {
	private final File root;
	private String path;
	private RandomAccessFile raf;
	private boolean writable;

	private LocalFileControl(Context context) {
		File dir = context.getExternalFilesDir(null);
		root = dir != null ? dir : context.getFilesDir();
	}

	public static LocalFileControl getInstance(Context context) {
		return new LocalFileControl(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	/** The folder root/name, created if missing. */
	File dir(String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}

	/** Received chat pictures; no trailing separator. */
	public String getIMGPath() {
		return dir("image").getPath();
	}

	/** Recorded and received voice; no trailing separator. */
	public String getAudioPath() {
		return dir("audio").getPath();
	}

	/** Recorded videos; no trailing separator. */
	public String getVideoPath() {
		return dir("video").getPath();
	}

	/** Received files and downloaded updates; no trailing separator. */
	public String getFilePath() {
		return dir("file").getPath();
	}

	/** User head photos; ends with a separator. */
	public String getUserPhotoPath() {
		return dir("userphoto").getPath() + File.separator;
	}

	/** Group photos; ends with a separator. */
	public String getGroupPhotoPath() {
		return dir("groupphoto").getPath() + File.separator;
	}

	/** Chooses the file the next calls work on; it is opened on first read or append. */
	public void startControl(String path) {
		closeControl();
		this.path = path;
	}

	public long getFileSize() {
		return path == null ? 0 : new File(path).length();
	}

	/**
	 * Reads up to len bytes from position pos into buffer.
	 *
	 * @return the number of bytes read, -1 at the end of the file or on an error
	 */
	public int read(long pos, byte[] buffer, int len) {
		try {
			if (raf == null) {
				raf = new RandomAccessFile(path, "r");
				writable = false;
			}
			raf.seek(pos);
			return raf.read(buffer, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Writes len bytes of data from offset off at the end of the file, creating it if needed. */
	public void append(byte[] data, int off, int len) {
		try {
			if (raf == null || !writable) {
				closeControl();
				raf = new RandomAccessFile(path, "rw");
				writable = true;
			}
			raf.seek(raf.length());
			raf.write(data, off, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeControl() {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			raf = null;
		}
	}
}
