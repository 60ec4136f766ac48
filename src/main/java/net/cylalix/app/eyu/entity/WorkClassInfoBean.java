package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A class a homework was given to, with how many of its students finished it.
 */
public class WorkClassInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String cName;
	private String phid;
	private String compeletNum;
	private String totalNum;

	public String getCid() {
		return cid;
	}

	public String getcName() {
		return cName;
	}

	public String getPhid() {
		return phid;
	}

	public String getCompeletNum() {
		return compeletNum;
	}

	public String getTotalNum() {
		return totalNum;
	}

	/**
	 * Always returns a bean; a null object gives null fields. The counts are decimal text.
	 */
	public static WorkClassInfoBean parserClassInfoBean(JSONObject jsonObject) {
		WorkClassInfoBean bean = new WorkClassInfoBean();
		if (jsonObject != null) {
			bean.cid = jsonObject.optString("cid");
			bean.cName = jsonObject.optString("cName");
			bean.phid = jsonObject.optString("phid");
			bean.compeletNum = jsonObject.optString("compeletNum");
			bean.totalNum = jsonObject.optString("totalNum");
		}
		return bean;
	}
}
