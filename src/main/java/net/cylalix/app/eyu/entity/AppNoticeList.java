package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Portal notice list reply {code, message, data:[AppNotice]}, mapped whole by Gson and cached
 * with saveObject.
 */
public class AppNoticeList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private List<AppNotice> data;

	public String getCode() {
		return code;
	}

	public List<AppNotice> getData() {
		return data;
	}

	public void setData(List<AppNotice> data) {
		this.data = data;
	}
}
