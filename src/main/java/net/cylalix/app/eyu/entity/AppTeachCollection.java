/*
 * Serializable holder for one collected article: id, title, title image, content, type name and
 * creation time, all strings. Every field has only a getter, so its values come in through
 * reflection-based mapping.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One collected article, mapped by Gson. createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class AppTeachCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private String articleId;
	private String title;
	private String titleImage;
	private String content;
	private String typeName;
	/**
	 * Text, not a date; parsing it needs a SimpleDateFormat with the same pattern.
	 */
	private String createTime;

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getContent() {
		return content;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
