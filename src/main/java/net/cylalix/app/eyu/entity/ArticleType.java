/*
 * Holds one subscription column with its id, name, latest title and image, and three flags. Every
 * field has a setter, but isLock can be written and not read back.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A subscription column (public number), mapped by Gson. isAdd marks the trailing "add" cell
 * of the column grid.
 */
public class ArticleType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String articleTypeId;
	private String articleTypeName;
	private String articleTitle;
	private String articleSubImage;
	private boolean isSubscribe;
	private boolean isLock;
	private boolean isAdd;

	public String getArticleTypeId() {
		return articleTypeId;
	}

	public void setArticleTypeId(String articleTypeId) {
		this.articleTypeId = articleTypeId;
	}

	public String getArticleTypeName() {
		return articleTypeName;
	}

	public void setArticleTypeName(String articleTypeName) {
		this.articleTypeName = articleTypeName;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleSubImage() {
		return articleSubImage;
	}

	public void setArticleSubImage(String articleSubImage) {
		this.articleSubImage = articleSubImage;
	}

	/**
	 * Named getIsSubscribe rather than isSubscribe; a flag that was never set reads false.
	 */
	public boolean getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * True only for the trailing add cell of the grid; it defaults to false, so a mapped column is
	 * a normal cell unless setIsAdd(true) is called.
	 */
	public boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
}
