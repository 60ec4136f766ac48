/*
 * Decodes drawable resources into low-memory bitmaps and turns any Drawable into a Bitmap.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/**
	 * Decodes a drawable resource as RGB_565 without density scaling, to save memory on large
	 * backgrounds.
	 */
	public static Bitmap readBitMapFromRes(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// openRawResource gives the file as stored, so decoding skips density scaling.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				// Closed in finally, so the stream is released even when decoding throws.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// This is the drawable's own bitmap, not a copy, so recycling it affects the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without intrinsic size, such as a color, report -1; the floor of 1 keeps
		// createBitmap from failing.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
