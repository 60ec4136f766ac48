package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Old score detail: the teacher, the result lines as text and the per-student rows.
 */
public class ResultDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String teacherName;
	private List<String> name;
	private List<ResultDetail> resultDetail;

	public String getTeacherName() {
		return teacherName;
	}

	public List<String> getName() {
		return name;
	}

	public List<ResultDetail> getResultDetail() {
		return resultDetail;
	}
}
