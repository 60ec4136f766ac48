/*
 * Holds a notice template's title and content as a mutable, Serializable pair with plain getters
 * and setters.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A notice template.
 */
public class AppTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
