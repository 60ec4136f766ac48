/*
 * Holds the speech audio settings shared by recording and encoding, and logs caught exceptions at
 * error level, tagged with the simple name of the class that caught them.
 */
package net.cylalix.app.eyu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

/**
 * 语音参数：8kHz 单声道 16位PCM，每帧160个采样，Speex编码。
 */
public class Settings {
	/** Speex编码质量(0-10) */
	public static final int speexQuality = 4;

	/** 录音缓冲区大小(字节)，不小于系统要求的最小值 */
	public static final int RECORD_BUFFER_SIZE = Math.max(4096, AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

	public static void log(Class<?> cls, Exception e) {
		Log.e(cls.getSimpleName(), e.toString(), e);
	}
}
