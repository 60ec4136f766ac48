/*
 * A serializable comment holder with no logic, filled either by Gson from a comment object or
 * through its setters; only id, username and commentcontent can be read back.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A teacher comment on a guidance answer.
 */
public class NewWorkGuidanceCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * No getter, so this value only travels with the object.
	 */
	private String answerid;
	private String userid;
	private String username;
	private String commentcontent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
}
