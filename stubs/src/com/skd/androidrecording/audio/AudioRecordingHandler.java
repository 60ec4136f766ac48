package com.skd.androidrecording.audio;

/**
 * Stand-in for the audio recording library's callback (not served by any registry).
 */
public interface AudioRecordingHandler {

	void onFftDataCapture(byte[] bytes);

	void onRecordSuccess();

	void onRecordingError();

	void onRecordSaveError();
}
