package net.cylalix.app.eyu.ui.work;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.app.PreImageActivity;

/**
 * Opens the attachments of homework, guidance and notices: pictures in the picture viewer, audio
 * in the audio player, videos in the device's video player.
 */
public class WorkExtraUtil {

	/**
	 * Shows the package's pictures, starting at index.
	 */
	public static void openPic(Context context, ImagePackage imagePackage, int index) {
		Intent intent = new Intent(context, PreImageActivity.class);
		intent.putExtra("imagePackage", imagePackage);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/**
	 * Plays a remote mp3; the player downloads it first (its preview mode).
	 */
	public static void openAudio(Context context, String url) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.setAction("action_preview");
		intent.putExtra("filePath", url);
		context.startActivity(intent);
	}

	/**
	 * Plays a recording on the device, listen only.
	 */
	public static void openLocalAudio(Context context, String path) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("fromLocal", true);
		context.startActivity(intent);
	}

	/**
	 * Plays a video address, or a file path, in a video player of the device.
	 */
	public static void openVideo(Context context, String url) {
		Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as openVideo: the device's own player.
	 */
	public static void openNativeVideo(Context context, String url) {
		openVideo(context, url);
	}
}
