/*
 * Records microphone audio into Speex-encoded files and plays such files back. While recording,
 * AudioRecordThread pushes PCM frames through putRecordData into a synchronized list. A writer
 * thread removes frames from the head, encodes each one and appends it to a file through
 * LocalFileControl. It keeps going until isRecordRunning is cleared and the list is empty.
 * Playback reads the file in chunks the size of one encoded frame, decodes each chunk and queues
 * it on an AudioTrackThread. Each path opens Speex at its start and closes it at its end.
 */
package net.cylalix.app.eyu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.ToastUtil;

import ro.ui.pttdroid.codecs.Speex;

/**
 * 语音管理类
 * 负责管理录音和播放缓存队列
 */
public class SpeechManager {

	private AudioTrackThread player;
    private AudioRecordThread recorder;
    
    private long timespan;

    private List <SpeechData> recordList;

    /**
     * Volatile so the writer thread sees the stop that stopAudioRecord sets from another thread.
     */
    private volatile boolean isRecordRunning=false;

    private Context context;
    
    private AutoPlayListener listener;
    
    private LocalFileControl audioFileControl;
    
    private String audioFileName;
    
    private final Object mutex  = new Object();
    
    int streamType = AudioManager.STREAM_MUSIC;
    
    /**
     * Uses the same parameters as the recording thread's recorder and is released in the
     * constructor.
     */
    AudioRecord recordtest = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, Settings.RECORD_BUFFER_SIZE);
    
    public SpeechManager() {
        super();
        // Synchronized because the recorder thread adds frames while the writer thread removes
        // them.
        this.recordList = Collections.synchronizedList(new LinkedList<SpeechData>());
        this.context=EyuApplication.I;
        this.audioFileControl = LocalFileControl.getInstance(this.context);
        recordtest.release();
    }
    
    public void setPlayListener(AutoPlayListener listener) {
        this.listener = listener;
    } 
    
    public void putRecordData(long ts, short[] data, int length) {
        SpeechData sData = new SpeechData(SpeechData.SPEECHDATA_TYPE_RECORD);
        sData.setSpeechData(ts, data, length);
        recordList.add(sData);
    }

    /***
     * 录音
     */
    public void startAudioRecord() {
        // Drops frames left over from an earlier session.
        recordList.clear();
        Speex.open(Settings.speexQuality);
        // Named from nanoTime, for example a path ending in /123456789.pcm.
        audioFileName = audioFileControl.getAudioPath() + File.separator + System.nanoTime() + ".pcm";
		Log.i("audioFileName", audioFileName);
        //开始录音线程
        recorder = new AudioRecordThread(this);
        recorder.start();
        // Sets the recording flag so the thread's read loop can run.
        recorder.resumeAudio();
        isRecordRunning = true;
        //写入文件的
        Thread write = new Thread(new Runnable() {
			public void run() {
				audioFileControl.startControl(audioFileName);
				byte[] encodedFrame;
				encodedFrame = new byte[Speex.getEncodedSize(Settings.speexQuality)];
				// Continues after stopAudioRecord until the queue is empty, so frames captured
				// before the stop are still written.
				while (isRecordRunning || recordList.size() > 0) {
					if(recordList.size() > 0) {
						SpeechData speechData = recordList.remove(0);
						// Every frame is written at the full encoded size, so the file is a run of
						// equal-size frames that startAudioTrack reads back at that same size.
						Speex.encode(speechData.getSpeechData(), encodedFrame);
	            		audioFileControl.append(encodedFrame, 0, encodedFrame.length);
					}else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs only once recording has stopped and the queue is drained.
				audioFileControl.closeControl();
	            Speex.close();
			}
		});
        write.start();
    }

    /***
     * 停止录音
     */
    public void stopAudioRecord() {
    	// Clearing the flag first lets the writer drain the queue while shutdown ends the recorder
    	// thread.
    	isRecordRunning = false;
        if (recorder != null) {
            recorder.shutdown();
        }
        recorder = null;
    }
    
    /**
     * 暂停录音
     */
    public void pauseAudioRecord() {
    	// This ends the writer loop and shuts down the recorder thread.
    	stopAudioRecord();
    }

    /**
     * 播放音频文件
     */
    public void startAudioTrack(String audioPath) {
		File file = new File(audioPath);
		// Opened before the existence check, so the failure branch must close it.
		audioFileControl.startControl(audioPath);
		
		long length = audioFileControl.getFileSize();
		int pos = 0;
		short[] pcmFrame = new short[160];
		int encodeSize = Speex.getEncodedSize(Settings.speexQuality);
		byte[] content = new byte[encodeSize];
		if (!file.exists() || length == 0) {
        	ToastUtil.showToast(context, "音频文件不存在或损坏");
        	audioFileControl.closeControl();
        	return;
        }
		
        Speex.open(Settings.speexQuality);
        player = new AudioTrackThread();
        player.start();
        player.setPlayListener(listener);
        
        // Runs on the caller's thread and queues every decoded frame before returning. For
        // example, a three-frame file is read in three passes, each moving pos forward by
        // encodeSize.
        while (length > 0) {
        	int readlen = audioFileControl.read(pos, content, encodeSize);
			length -= readlen;
			pos += readlen;
			// The decoded sample count becomes the frame length handed to the player.
			int len = Speex.decode(content, readlen, pcmFrame );
			SpeechData sData = new SpeechData(SpeechData.SPEECHDATA_TYPE_TRACK);
			sData.setSpeechData(System.nanoTime(), pcmFrame, len);
	        player.putTrackData(sData);
		}
    
		Speex.close();
		audioFileControl.closeControl();
    }

    /**
     * 停止播放
     */
    public void stopAudioTrack() {
    	if(player != null) {
    		// Ends the playback thread; its queued frames go unused after that.
    		player.shutdown();
    	}
    	player = null;
    }
    
    /**
     * 判断是否正在播放
     * @return
     */
    public boolean getAudioTrackRunState() {
    	// False when no player exists or its thread has ended.
    	boolean flag = false;
    	if(player != null && player.isAlive()) {
    		flag = player.isPlaying();
    	}
    	return flag;
    }

    public long getTimespan() {
		return timespan;
	}

	public void setTimespan(long timespan) {
		this.timespan = timespan;
	}

	public String getAudioFileName() {
		return audioFileName;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}

	public void setPauseAudio(boolean isPause) {
		// While paused, the recorder keeps reading but drops frames instead of queueing them.
		recorder.setPauseAudio(isPause);
	}
    
}
