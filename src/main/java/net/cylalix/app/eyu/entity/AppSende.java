package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Recipient entry of a notice to publish; Gson writes it into the request body.
 */
public class AppSende implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String classid;
	private String classname;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
