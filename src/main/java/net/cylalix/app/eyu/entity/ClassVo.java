package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A class a post is shared to; Gson writes it into the request ("classVo_").
 */
public class ClassVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
