/*
 * Same fields as UploadAudioWorkBean, except the answer list is untyped, so picture and audio
 * entries can be mixed.
 */
package com.zbar.lib.work;

import java.util.ArrayList;

/**
 * 提交扫码作业图片答案的 JSON 请求体。
 */
public class UploadPicWorkBean {

	public String userId;
	public String userName;
	public String platformCode;
	public String lessonId;
	public String pageId;
	public String queId;
	public String classId;
	public String className;
	/** PictureBean and AudioBean entries. */
	public ArrayList<Object> answerValueList;
}
