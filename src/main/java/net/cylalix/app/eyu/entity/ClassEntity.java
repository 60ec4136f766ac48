package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A class of the user, as in the JSON text of JyUser.getClassEntitys().
 */
public class ClassEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}
}
