package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of article comments {total, records, rows}, mapped by Gson.
 */
public class AppTeachCommentList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total; // page count
	private int records; // comment count
	private List<AppTeachCommentItem> rows;

	public int getTotal() {
		return total;
	}

	public int getRecords() {
		return records;
	}

	public List<AppTeachCommentItem> getRows() {
		return rows;
	}
}
