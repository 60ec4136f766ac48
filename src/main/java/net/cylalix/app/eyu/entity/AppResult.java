package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Teacher score list reply {code, message, result:{lists:[...]}}, mapped by Gson.
 */
public class AppResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private AppResultList result;

	public String getCode() {
		return code;
	}

	public AppResultList getResult() {
		return result;
	}
}
