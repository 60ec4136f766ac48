/*
 * Wraps a list of top articles in a Serializable holder so the whole list can be cached as one
 * object; the list is set only by the constructor and read back through the getter.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The top articles of a column, cached with saveObject.
 */
public class AppTeachTopArticleList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppTeachTopArticle> mAppTeachTopArticleList;

	public List<AppTeachTopArticle> getmAppTeachTopArticleList() {
		return mAppTeachTopArticleList;
	}

	/**
	 * Keeps a reference to the given list, not a copy, so later changes to that list show through
	 * the getter.
	 */
	public AppTeachTopArticleList(List<AppTeachTopArticle> mAppTeachTopArticleList) {
		this.mAppTeachTopArticleList = mAppTeachTopArticleList;
	}
}
