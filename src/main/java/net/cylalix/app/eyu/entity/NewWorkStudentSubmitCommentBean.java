/*
 * Builds a teacher evaluation from a JSON object with parser, which copies five keys by optString,
 * or lets callers fill it through setters. eid, ownerName and evaluationContent can be read back;
 * aid and ownerId have setters only.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A teacher comment (evaluation) on a student answer.
 */
public class NewWorkStudentSubmitCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String eid;
	/**
	 * No getter; set only by parser or setAid.
	 */
	private String aid;
	private String ownerId;
	private String ownerName;
	private String evaluationContent;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getEvaluationContent() {
		return evaluationContent;
	}

	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}

	/**
	 * Always returns a bean; a null object gives null fields.
	 */
	public static NewWorkStudentSubmitCommentBean parser(JSONObject jsonObject) {
		NewWorkStudentSubmitCommentBean bean = new NewWorkStudentSubmitCommentBean();
		// Given an object, a missing key gives "" rather than null; for example {"eid":"3"} yields
		// eid "3" and empty strings in the other four fields.
		if (jsonObject != null) {
			bean.eid = jsonObject.optString("eid");
			bean.aid = jsonObject.optString("aid");
			bean.ownerId = jsonObject.optString("ownerId");
			bean.ownerName = jsonObject.optString("ownerName");
			bean.evaluationContent = jsonObject.optString("evaluationContent");
		}
		return bean;
	}
}
