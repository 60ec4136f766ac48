package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One article of a subscription push message, mapped by Gson.
 */
public class AppTeachPush implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public String getTitle() {
		return title;
	}
}
