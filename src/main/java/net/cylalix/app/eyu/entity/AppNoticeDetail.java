/*
 * Serializable notice detail reply holding a code, a message and the notice body in data; message
 * has a setter only.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Notice detail reply, filled by AppNoticeDetailManager and cached with saveObject.
 */
public class AppNoticeDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	/**
	 * Null until setData is called, so callers must check it before reading the notice.
	 */
	private AppNoticeData data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public AppNoticeData getData() {
		return data;
	}

	public void setData(AppNoticeData data) {
		this.data = data;
	}
}
