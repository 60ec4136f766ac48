package net.cylalix.app.eyu.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * Makes smaller JPEG copies of pictures before they are uploaded, in the app's cache folder, and
 * deletes such copies afterwards.
 */
public class CompressImage {

	/** Longest side of a compressed picture, in pixels. */
	private static final int MAX_SIDE = 1280;

	private static final int QUALITY = 80;

	/**
	 * Compressed copies of the given pictures, in the same order. A picture that cannot be read
	 * keeps its own path.
	 */
	public static ArrayList<String> compressedImagesPaths(List<String> paths) {
		ArrayList<String> newPaths = new ArrayList<String>();
		for (String path : paths) {
			String newPath = newImagesPath(path);
			newPaths.add(newPath != null ? newPath : path);
		}
		return newPaths;
	}

	/**
	 * Writes a compressed copy of one picture and returns its path, or null if the picture cannot
	 * be read or written.
	 */
	public static String newImagesPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			return null;
		}
		// Halves the size until the longest side fits: a 4000 px photo is read at 1000 px.
		int sample = 1;
		while (side > MAX_SIDE * sample) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		File dir = new File(EyuApplication.I.getCacheDir(), "compress");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Deletes the given files that are compressed copies (in the cache folder); a picture that kept
	 * its own path is the user's and stays.
	 */
	public static void delfile(List<String> paths) {
		if (paths != null) {
			File dir = new File(EyuApplication.I.getCacheDir(), "compress");
			for (String path : paths) {
				File file = new File(path);
				if (dir.equals(file.getParentFile())) {
					deleteFile(file);
				}
			}
		}
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
}
