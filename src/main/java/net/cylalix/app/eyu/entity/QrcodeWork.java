package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A homework found by scanning its QR code, handed between the QR code screens. answerType tells
 * how it is answered (the guidance codes: "3" audio, "4" video); hwId is the homework a video
 * answer is handed in to.
 */
public class QrcodeWork implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lessonId;
	private String pageId;
	private String queId;
	private String classId;
	private String className;
	private String answerType;
	private String hwId;

	public String getLessonId() {
		return lessonId;
	}

	public String getPageId() {
		return pageId;
	}

	public String getQueId() {
		return queId;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getAnswerType() {
		return answerType;
	}

	public String getHwId() {
		return hwId;
	}

	/** The "data" object of the code info reply. */
	public static QrcodeWork parseJSON(JSONObject data) {
		QrcodeWork work = new QrcodeWork();
		work.lessonId = data.optString("lessonId");
		work.pageId = data.optString("pageId");
		work.queId = data.optString("queId");
		work.classId = data.optString("classId");
		work.className = data.optString("className");
		work.answerType = data.optString("answerType");
		work.hwId = data.optString("hwId");
		return work;
	}
}
