package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Reply of the coursecenter actions {result, desc, data}, mapped by Gson. result "000000" is
 * success; data is the id of what was added.
 */
public class WorkResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String desc;
	private String data;

	public String getResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
