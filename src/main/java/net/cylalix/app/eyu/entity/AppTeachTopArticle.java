package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One top article shown in the banner of an article column, mapped by Gson.
 */
public class AppTeachTopArticle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String titleImage;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImage() {
		return titleImage;
	}
}
