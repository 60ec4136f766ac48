package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One score sheet of the teacher score list. publishtime is in seconds.
 */
public class AppResultItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private long publishtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getPublishtime() {
		return publishtime;
	}
}
