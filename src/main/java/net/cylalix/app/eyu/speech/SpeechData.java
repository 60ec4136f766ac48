/*
 * Carries one frame of 16-bit samples, and playback writes only the first getLength() samples of
 * the copied array.
 */
package net.cylalix.app.eyu.speech;

/**
 * 一帧PCM语音数据（录音或播放）。保存的是传入数组的副本，调用方可以复用自己的缓冲区。
 */
public class SpeechData {
	public static final int SPEECHDATA_TYPE_RECORD = 1;
	public static final int SPEECHDATA_TYPE_TRACK = 2;

	private int type;
	private long timestamp;
	private short[] speechData;
	private int length;

	public SpeechData(int type) {
		this.type = type;
	}

	/**
	 * length must not exceed data.length, or System.arraycopy throws; the copy is as long as the
	 * whole input array, so any samples past length stay zero.
	 */
	public void setSpeechData(long ts, short[] data, int length) {
		this.timestamp = ts;
		this.speechData = new short[data.length];
		System.arraycopy(data, 0, this.speechData, 0, length);
		this.length = length;
	}

	public short[] getSpeechData() {
		return speechData;
	}

	/** 有效采样数 */
	public int getLength() {
		return length;
	}
}
