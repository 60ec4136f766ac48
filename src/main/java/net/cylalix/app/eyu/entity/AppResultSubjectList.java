/*
 * Serializable holder for one subject row of a score detail: an icon, the subject name and the
 * score, all as strings.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One subject row of a score detail.
 */
public class AppResultSubjectList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ico;
	private String name;
	/**
	 * Text, not a number, so any arithmetic on it needs parsing first and must handle a
	 * non-numeric value.
	 */
	private String score;

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
