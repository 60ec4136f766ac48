/*
 * Mutable pair of a class id and a class name, both strings, read and written through plain
 * accessors with no validation.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A class a homework is given to.
 */
public class WorkClassBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
