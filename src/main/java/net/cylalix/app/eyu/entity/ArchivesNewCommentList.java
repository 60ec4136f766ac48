package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the new-comment and comment queries {result, cmlist}, mapped by Gson.
 */
public class ArchivesNewCommentList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private List<ArchivesNewComment> cmlist;

	public String getResult() {
		return result;
	}

	public List<ArchivesNewComment> getCmlist() {
		return cmlist;
	}
}
