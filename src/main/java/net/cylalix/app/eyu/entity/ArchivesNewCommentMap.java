/*
 * Keeps new-comment lists keyed by person id inside one Serializable object, so one saved object
 * can hold the lists of several people; each person maps to at most one list.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The new-comment lists of each person (by person id), cached with saveObject.
 */
public class ArchivesNewCommentMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Backed by a HashMap, so a null person id is a valid key and putting the same id again
	 * replaces that person's list.
	 */
	private Map<String, List<ArchivesNewComment>> map = new HashMap<String, List<ArchivesNewComment>>();

	/**
	 * Returns null when nothing is stored for the id, including after removeArchivesComments.
	 */
	public List<ArchivesNewComment> getArchivesComments(String personId) {
		return map.get(personId);
	}

	public void putArchivesComments(String personId, List<ArchivesNewComment> comments) {
		map.put(personId, comments);
	}

	public void removeArchivesComments(String personId) {
		map.remove(personId);
	}
}
