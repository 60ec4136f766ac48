/*
 * Mutable holder for one attachment: an int type, an uploaded resource id, a path or URL, and a
 * voice length as text. Each field has a plain getter and setter with no checks.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One attachment of a homework being written: its type, uploaded resource id and local path.
 */
public class WorkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The int has no range check, and no type values are defined here.
	 */
	private int extraType;
	private String resourceId;
	private String url;
	private String voice_lenght;

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVoice_lenght() {
		return voice_lenght;
	}

	public void setVoice_lenght(String voice_lenght) {
		this.voice_lenght = voice_lenght;
	}
}
