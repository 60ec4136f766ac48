/*
 * Serializable holder for one class among a notice's recipients: its id, its name and the list of
 * recipients in that class.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One class among the recipients of a notice, with its recipients in object.
 */
public class AppNoticeObjectsList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classid;
	private String classname;
	/**
	 * A single name for a whole list; getObject returns this list itself and may return null.
	 */
	private List<AppNoticeObjects> object;

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public List<AppNoticeObjects> getObject() {
		return object;
	}

	public void setObject(List<AppNoticeObjects> object) {
		this.object = object;
	}
}
