package net.cylalix.app.eyu.pick;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the videos of the device's media store, and holds the videos chosen in the gallery.
 */
public class VideoUtils {

	/**
	 * The chosen videos, in the order they were picked. Static, so the chooser clears it when it
	 * closes.
	 */
	public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

	/**
	 * All videos of the external media store, newest first. Never null.
	 */
	public static List<ImageItem> getImageItems(Context context) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				items.add(new ImageItem(cursor.getString(0)));
			}
			cursor.close();
		}
		return items;
	}
}
