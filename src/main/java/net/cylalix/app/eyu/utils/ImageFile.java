package net.cylalix.app.eyu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads an image file scaled down to a size limit, and writes a bitmap compressed to a byte
 * limit.
 */
public class ImageFile {
	private String path;

	public ImageFile() {
	}

	public ImageFile(String path) {
		this.path = path;
	}

	/**
	 * Decodes the file with a power-of-two sample size, so the result has at most maxNumOfPixels
	 * pixels and a shorter side of about minSideLength; -1 leaves that limit out.
	 *
	 * @return the bitmap, null if the file cannot be decoded
	 */
	public Bitmap getBitmapSample(int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, minSideLength,
				maxNumOfPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static int computeSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
		int sample = 1;
		if (maxNumOfPixels > 0) {
			sample = (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));
		}
		if (minSideLength > 0) {
			sample = Math.max(sample, (int) Math.floor(Math.min(w, h) / (double) minSideLength));
		}
		int size = 1;
		while (size < sample) {
			size <<= 1;
		}
		return size;
	}

	/**
	 * Writes bitmap to path, lowering the quality in steps of 10 until the data is at most
	 * maxSize bytes (or the quality reaches 10). Does nothing for a null bitmap.
	 */
	public void writeBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format,
			int maxSize) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(format, quality, out);
		while (out.size() > maxSize && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(format, quality, out);
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
