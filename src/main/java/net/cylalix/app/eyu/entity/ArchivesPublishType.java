package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A post tag: its name and icon url.
 */
public class ArchivesPublishType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String publishType;
	private String url;

	public String getPublishType() {
		return publishType;
	}

	public String getUrl() {
		return url;
	}
}
