/*
 * Serializable holder for one notice attachment with its url, thumbnail url, length, local path
 * and real file name, all as strings. path and realName have setters and no getters, so outside
 * this class they are reached only by serializing the whole object.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One attachment of a notice; type is the file extension ("pcm", "jpg", ...).
 */
public class AppNoticeAttach implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String url;
	private String thumbUrl;
	/**
	 * Kept as text, not a number; any arithmetic on it needs parsing first.
	 */
	private String length;
	private String path;
	private String realName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
