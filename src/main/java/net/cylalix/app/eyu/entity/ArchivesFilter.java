package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * An entry of a filter popup (a class, "all", ...): its id and name.
 */
public class ArchivesFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
