/*
 * Serializable holder for one notice recipient: id, name, photo and two int flags, with photo and
 * isread writable only here.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One recipient of a notice with its read and complete flags.
 */
public class AppNoticeObjects implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	/**
	 * Has a setter and no getter; the value leaves this class only through serialization.
	 */
	private int isread;
	/**
	 * An int flag that defaults to 0 when never set.
	 */
	private int iscomplete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
}
