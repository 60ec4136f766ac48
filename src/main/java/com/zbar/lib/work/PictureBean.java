/*
 * Single-field holder; UploadPicWorkBean's untyped answerValueList carries these alongside
 * AudioBean entries.
 */
package com.zbar.lib.work;

/**
 * 扫码作业的图片答案：上传后的图片文件 id。
 */
public class PictureBean {

	public String picFid;
}
