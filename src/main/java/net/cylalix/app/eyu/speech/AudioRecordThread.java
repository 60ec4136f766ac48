/*
 * Captures mono 16-bit PCM from the microphone at 8000 Hz on its own thread and hands each frame,
 * with a nanosecond timestamp, to the SpeechManager. The outer loop starts recording and the inner
 * loop reads while the recording flag is set. When that flag clears, recording stops and the
 * thread waits on its own monitor until resumeAudio or shutdown notifies it. The flags are read
 * and written through synchronized methods on that same monitor. isPause decides whether read
 * frames are forwarded or dropped.
 */
package net.cylalix.app.eyu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import net.cylalix.app.eyu.log.Log;

public class AudioRecordThread extends Thread {
    private final Object mutex  = new Object();
    private volatile boolean recording = false;
    private volatile boolean running = true;
    private boolean isPause = false;
    private SpeechManager manager;
    /**
     * 160 samples at 8000 Hz is 20 ms of audio, and the same array is reused for every read.
     */
    private short pcmFrame[] = new short[160];
    private AudioRecord record;

    public AudioRecordThread(SpeechManager manager) {
        super();
        this.manager=manager;
    }
    private void init() {
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Settings.RECORD_BUFFER_SIZE);
    }
    @Override
    public void run() {
        // Audio priority keeps reads from falling behind the hardware buffer.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        init();
        while(isRunning()){
            try {
                // If starting fails, the recorder is released and the thread ends without waiting.
                record.startRecording();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                Log.d("初始化录音失败");
                record.release();
                return;
            }
            while(isRecording()){  
                // Read into the temp buffer
                int numberOfReadShorts = record.read(pcmFrame, 0, 160);
                // A read error stops recording and leaves the inner loop, so the thread then waits
                // for the next notify.
                if (numberOfReadShorts == AudioRecord.ERROR_INVALID_OPERATION ||
                        numberOfReadShorts == AudioRecord.ERROR_BAD_VALUE) {
                    record.stop();
                    break;
                }
                
                // Drop frames while paused
                if(!isPause){
                    // Passes the count actually read, which can be fewer than 160.
                    manager.putRecordData(System.nanoTime(), pcmFrame, numberOfReadShorts);
                }
            }
            //暂停期间设置录音停止
            record.stop();
            synchronized (this){
                try {
                    // Checking running inside the lock keeps the thread from waiting after
                    // shutdown has already cleared it.
                    if(isRunning()){
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    Settings.log(getClass(), e);
                }
            }
        }
        // Reached only after shutdown clears running.
        record.release();
    }
    
    private synchronized boolean isRunning(){
        return running;
    }
    
    private synchronized boolean isRecording(){
        return recording;
    }

    public synchronized void pauseAudio() {
        recording = false;
    }
    
    public synchronized void setPauseAudio(boolean isPause) {
        this.isPause = isPause;
    }

    public synchronized void resumeAudio() {
        recording = true;
        // Wakes the thread waiting in run so the outer loop starts recording again.
        this.notify();
    }
    
    public synchronized void shutdown(){
        // Clearing recording ends the inner loop and clearing running ends the outer loop once
        // notify wakes the thread.
        pauseAudio();
        running = false;
        this.notify();
    }

}
