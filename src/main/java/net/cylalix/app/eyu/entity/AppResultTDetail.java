package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Score detail for a teacher {code, message, title, classname, publishtime, url}; the scores
 * themselves are shown by the web page at url. publishtime is in seconds.
 */
public class AppResultTDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private String title;
	private String classname;
	private long publishtime;
	private String url;

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getClassname() {
		return classname;
	}

	public long getPublishtime() {
		return publishtime;
	}

	public String getUrl() {
		return url;
	}
}
