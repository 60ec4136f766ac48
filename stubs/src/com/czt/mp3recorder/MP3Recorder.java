package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the MP3 recorder library (microphone + native LAME encoder; not served by any registry).
 * There is no microphone here: while it records and is not paused it writes one silent MPEG-1 Layer III
 * frame (128 kbit/s, 44.1 kHz) every 26 ms, so the file is a playable MP3 as long as the recording.
 */
public class MP3Recorder {

	public interface OnMp3RecoderListener {
		/** The microphone is refused (never the case here). */
		void onRecordBaned();
	}

	private static final int FRAME_MS = 26;
	private static final byte[] SILENT_FRAME = new byte[417];
	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x90;
		SILENT_FRAME[3] = (byte) 0xC4;
	}

	private final File file;
	private volatile boolean recording;
	private volatile boolean paused;
	private Thread writer;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void setOmp3RecoderListener(OnMp3RecoderListener listener) {
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		final OutputStream out = new FileOutputStream(file);
		recording = true;
		writer = new Thread("MP3Recorder") {
			@Override
			public void run() {
				try {
					while (recording) {
						if (!paused) {
							out.write(SILENT_FRAME);
						}
						Thread.sleep(FRAME_MS);
					}
				} catch (IOException | InterruptedException e) {
					recording = false;
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						// nothing more to write
					}
				}
			}
		};
		writer.start();
	}

	public void setPause(boolean pause) {
		paused = pause;
	}

	public void stop() {
		recording = false;
		if (writer != null) {
			try {
				writer.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
