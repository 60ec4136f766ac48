/*
 * Single-field holder used as an element of UploadAudioWorkBean's answerValueList.
 */
package com.zbar.lib.work;

/**
 * 扫码作业的音频答案：上传后的音频文件 id。
 */
public class AudioBean {

	public String audioFid;
}
