package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A homework found by scanning its QR code, handed between the QR code screens.
 */
public class QrcodeWork implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lessonId;
	private String pageId;
	private String queId;
	private String classId;
	private String className;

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
}
