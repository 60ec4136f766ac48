package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Reply of the portal notice actions (publish, confirm), mapped by Gson.
 */
public class AppResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public String getCode() {
		return code;
	}
}
