package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an article column {total, records, rows:[AppTeachItem]}, mapped by Gson and
 * cached with saveObject.
 */
public class AppTeachList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppTeachItem> rows;

	public List<AppTeachItem> getRows() {
		return rows;
	}
}
