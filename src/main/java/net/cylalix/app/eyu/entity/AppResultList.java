/*
 * Serializable holder of the score sheet list, which getLists returns as stored.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The "result" object of AppResult.
 */
public class AppResultList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the key was absent from the reply.
	 */
	private List<AppResultItem> lists;

	public List<AppResultItem> getLists() {
		return lists;
	}
}
