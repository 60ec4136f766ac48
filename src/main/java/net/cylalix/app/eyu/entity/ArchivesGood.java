package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A grade section of a growth circle with its praise count.
 */
public class ArchivesGood implements Serializable {

	private static final long serialVersionUID = 1L;

	private String grade;
	private int count;

	public String getGrade() {
		return grade;
	}

	public int getCount() {
		return count;
	}
}
