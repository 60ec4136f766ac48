package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Reply of the growth-circle actions {result, id}, mapped by Gson. result "1111" is success,
 * "0000" failure; id is the id of what was added.
 */
public class ArchivesResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String id;

	public String getResult() {
		return result;
	}

	public String getId() {
		return id;
	}
}
