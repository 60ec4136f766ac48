/*
 * Serializable holder for one row of the parent score list: ids, title, class, teacher, publish
 * and confirm state, two times and subject names. classid, classname, teacherid, teachername,
 * publish and inputtime have setters only, so outside this class they are reached only through
 * serialization.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One score sheet of the parent score list, filled by AppResultManager. Times are in seconds.
 */
public class AppResultScore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * scoreid and scoreviewid are two separate string ids, each with its own getter.
	 */
	private String scoreid;
	private String scoreviewid;
	private String title;
	private String classid;
	private String classname;
	private String teacherid;
	private String teachername;
	/**
	 * Publish state kept as a string, with a setter only.
	 */
	private String publish;
	/**
	 * A string, not a boolean, so checks on it must compare text with equals.
	 */
	private String isconfirm;
	/**
	 * Seconds, with a setter only.
	 */
	private long inputtime;
	/**
	 * Seconds; multiply by 1000 for Java milliseconds, so 1500000000 becomes 1500000000000L.
	 */
	private long publishtime;
	/**
	 * Null until set; getSubject returns the list itself.
	 */
	private List<String> subject;

	public String getScoreid() {
		return scoreid;
	}

	public void setScoreid(String scoreid) {
		this.scoreid = scoreid;
	}

	public String getScoreviewid() {
		return scoreviewid;
	}

	public void setScoreviewid(String scoreviewid) {
		this.scoreviewid = scoreviewid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getIsconfirm() {
		return isconfirm;
	}

	public void setIsconfirm(String isconfirm) {
		this.isconfirm = isconfirm;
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
}
