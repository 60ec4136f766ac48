/*
 * Serializable score detail of one sheet for a parent: reply code and message, sheet and class
 * ids, title, teacher, two times, subject names and the per-subject score rows in lsit. Several
 * fields, such as message, id, classid and inputtime, have setters only, so outside this class
 * they are reached only through serialization.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Score detail of one sheet for a parent, filled by AppResultDetailManager. Times are in seconds.
 */
public class AppResultDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private String id;
	private String classid;
	private String classname;
	private String title;
	private String teacherid;
	private String teachername;
	/**
	 * Seconds, with a setter and no getter.
	 */
	private long inputtime;
	/**
	 * Seconds; multiply by 1000 for Java milliseconds, so 1500000000 becomes 1500000000000L.
	 */
	private long publishtime;
	/**
	 * Subject names as plain strings, kept apart from the score rows in lsit.
	 */
	private List<String> subject;
	private List<AppResultSubjectList> lsit; // key spelled "lsit" by the server

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	public String getTeachername() {
		return teachername;
	}

	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}

	public void setInputtime(long inputtime) {
		this.inputtime = inputtime;
	}

	public long getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(long publishtime) {
		this.publishtime = publishtime;
	}

	public List<String> getSubject() {
		return subject;
	}

	public void setSubject(List<String> subject) {
		this.subject = subject;
	}

	/**
	 * Returns the stored list itself, not a copy, and null if never set.
	 */
	public List<AppResultSubjectList> getLsit() {
		return lsit;
	}

	public void setLsit(List<AppResultSubjectList> lsit) {
		this.lsit = lsit;
	}
}
