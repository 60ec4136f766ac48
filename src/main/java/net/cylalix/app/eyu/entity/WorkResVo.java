package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One attachment of an old notice or homework, mapped by Gson from "resList". A voice
 * attachment has a sound file and its length; an image has a small and a large picture.
 */
public class WorkResVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Voice length in milliseconds; empty for an image. Read directly by the detail screens. */
	public String soundLength;

	private String soundFileUrl;
	private String smallLogoUrl;
	private String largeLogoUrl;

	public String getSoundFileUrl() {
		return soundFileUrl;
	}

	public void setSoundFileUrl(String soundFileUrl) {
		this.soundFileUrl = soundFileUrl;
	}

	public String getSmallLogoUrl() {
		return smallLogoUrl;
	}

	public void setSmallLogoUrl(String smallLogoUrl) {
		this.smallLogoUrl = smallLogoUrl;
	}

	public String getLargeLogoUrl() {
		return largeLogoUrl;
	}

	public void setLargeLogoUrl(String largeLogoUrl) {
		this.largeLogoUrl = largeLogoUrl;
	}

	public String getSoundLength() {
		return soundLength;
	}

	public void setSoundLength(String soundLength) {
		this.soundLength = soundLength;
	}
}
