package com.skd.androidrecording.audio;

import java.io.File;
import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import com.czt.mp3recorder.MP3Recorder;

/**
 * Stand-in for the audio recording library's thread (microphone; not served by any registry). It records
 * through the MP3 recorder stand-in into the given file until stopRecording(); setStatus(true) pauses and
 * setStatus(false) resumes. The listener hears of the start and the end on the main thread.
 */
public class AudioRecordingThread extends Thread {

	public interface AudioListener {
		void onAudioFinished();

		void onAudioStarted();

		/** The microphone is refused (never the case here). */
		void onAudioBaned();
	}

	private final String fileName;
	private final AudioRecordingHandler handler;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	private AudioListener listener;
	private MP3Recorder recorder;
	private boolean stopped;

	public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	public void setAudioListener(AudioListener listener) {
		this.listener = listener;
	}

	public void setStatus(boolean pause) {
		synchronized (lock) {
			if (recorder != null) {
				recorder.setPause(pause);
			}
		}
	}

	@Override
	public void run() {
		synchronized (lock) {
			if (stopped) {
				return;
			}
			recorder = new MP3Recorder(new File(fileName));
			try {
				recorder.start();
			} catch (IOException e) {
				handler.onRecordSaveError();
				return;
			}
		}
		post(true);
		synchronized (lock) {
			while (!stopped) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			recorder.stop();
		}
		handler.onRecordSuccess();
		post(false);
	}

	public void stopRecording() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}

	private void post(final boolean started) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (started) {
					listener.onAudioStarted();
				} else {
					listener.onAudioFinished();
				}
			}
		});
	}
}
