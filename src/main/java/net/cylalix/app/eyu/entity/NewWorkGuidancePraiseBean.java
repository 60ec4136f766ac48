/*
 * A serializable holder of one praiser's name, set through setUserName and read back unchanged.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A praise on a guidance answer.
 */
public class NewWorkGuidancePraiseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
