package net.cylalix.app.eyu.utils;

import java.io.File;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * Folders for recorded and downloaded mp3 audio, and file name helpers.
 */
public class FileUtil {

	/** Homework audio recorded on this device; no trailing separator. */
	public static String getAudioFilePath() {
		return LocalFileControl.getInstance(EyuApplication.I).dir("record").getPath();
	}

	/** Downloaded audio for playing; no trailing separator. */
	public static String getAudioCacheFilePath() {
		return LocalFileControl.getInstance(EyuApplication.I).dir("audiocache").getPath();
	}

	public static boolean checkFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** The text after the last '.', "" when there is none. */
	public static String getExtensionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}
}
