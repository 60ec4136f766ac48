package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A subject of the user, as in JyUser.getSubjectList() [{subjectId}].
 */
public class SubjectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectId;

	public String getSubjectId() {
		return subjectId;
	}
}
