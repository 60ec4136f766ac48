package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A student of a class and whether they handed in (confirmed) a homework.
 */
public class HomeWorUncommitkItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String sName;
	private String isCommit;

	public String getSid() {
		return sid;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public void setIsCommit(String isCommit) {
		this.isCommit = isCommit;
	}
}
