/*
 * Serializable parent score list reply: a code, a message set only here, and the list of score
 * rows.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Parent score list reply, filled by AppResultManager.
 */
public class AppResultScoreList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, so any test on it must compare text.
	 */
	private String code;
	private String message;
	/**
	 * Null until setAppResultScores is called; the getter returns the list itself.
	 */
	private List<AppResultScore> appResultScores;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<AppResultScore> getAppResultScores() {
		return appResultScores;
	}

	public void setAppResultScores(List<AppResultScore> appResultScores) {
		this.appResultScores = appResultScores;
	}
}
