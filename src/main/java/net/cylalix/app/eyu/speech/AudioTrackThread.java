/*
 * Plays queued 16-bit mono PCM frames at 8000 Hz through a streaming AudioTrack on its own thread.
 * Producers add frames with putTrackData while the loop takes them from the head. Playback ends
 * when the queue stays empty across one 20 ms wait, or when shutdown clears the queue and
 * interrupts the thread. The listener gets playing() after the track starts, and stop() from the
 * finally block on every exit.
 */
package net.cylalix.app.eyu.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 播放线程：按顺序播放放入队列的PCM帧（8kHz 单声道 16位）。队列放空后播放结束，线程退出；
 * 开始和结束时通知AutoPlayListener。
 */
public class AudioTrackThread extends Thread {
	private final List<SpeechData> trackList = Collections.synchronizedList(new LinkedList<SpeechData>());
	private volatile boolean running = true;
	private AutoPlayListener listener;

	public void setPlayListener(AutoPlayListener listener) {
		this.listener = listener;
	}

	public void putTrackData(SpeechData data) {
		trackList.add(data);
	}

	/** 线程启动后到播放结束前为true */
	public boolean isPlaying() {
		return running;
	}

	public void shutdown() {
		running = false;
		trackList.clear();
		interrupt();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		int bufferSize = Math.max(4096, AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		try {
			track.play();
			if (listener != null) {
				listener.playing();
			}
			// 队列空了再等一帧(20ms)，仍为空则视为播放完毕
			boolean waited = false;
			while (running) {
				SpeechData data = null;
				// Locking on the synchronized list makes the size check and the remove one step
				// against a concurrent putTrackData or shutdown.
				synchronized (trackList) {
					if (trackList.size() > 0) {
						data = trackList.remove(0);
					}
				}
				if (data != null) {
					track.write(data.getSpeechData(), 0, data.getLength());
					waited = false;
				} else if (!waited) {
					waited = true;
					Thread.sleep(20);
				} else {
					break;
				}
			}
			// 等缓冲区里剩下的声音播完（缓冲区字节数/2为采样数，8个采样为1ms）
			if (running) {
				// With the 4096-byte minimum buffer this sleeps 4096 / 2 / 8 = 256 ms.
				Thread.sleep(bufferSize / 2 / 8);
			}
			track.stop();
		} catch (InterruptedException e) {
			track.stop();
		} catch (IllegalStateException e) {
			Settings.log(getClass(), e);
		} finally {
			running = false;
			track.release();
			if (listener != null) {
				listener.stop();
			}
		}
	}
}
