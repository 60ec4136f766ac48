/*
 * Holds text fields that describe one class and the subject taught there. Each field is filled
 * through its own setter, with no checks. Only the class name and subject name can be read back
 * through getters; the other values stay inside the object and travel with it when it is
 * serialized.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A class and the subject a teacher teaches there, filled by TeacheSubjectlistManager.
 */
public class TeacheSubject implements Serializable {

	/**
	 * A fixed version id of 1 lets serialized copies be read back as long as the stored fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every value is kept as plain text, including counts and times such as classNum and
	 * foundtime. Nothing is parsed or checked here.
	 */
	private String classid;
	private String classname;
	private String classNum;
	private String foundtime;
	private String grade;
	private String studysection;
	private String subjectid;
	private String subjectname;
	private String teachmaterialid;
	private String teachmaterialname;
	private List<String> classidentity;

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	public void setFoundtime(String foundtime) {
		this.foundtime = foundtime;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setStudysection(String studysection) {
		this.studysection = studysection;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}

	public void setTeachmaterialid(String teachmaterialid) {
		this.teachmaterialid = teachmaterialid;
	}

	public void setTeachmaterialname(String teachmaterialname) {
		this.teachmaterialname = teachmaterialname;
	}

	/**
	 * The caller's list itself is stored, not a copy, so later changes to that list show up here.
	 */
	public void setClassidentity(List<String> classidentity) {
		this.classidentity = classidentity;
	}
}
