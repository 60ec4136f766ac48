package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Plain reply {result, desc}, mapped by Gson. result "000000" is success.
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String desc;

	public String getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}
}
