package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of group files {total, rows}, mapped by Gson.
 */
public class GroupFileList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GroupFile> rows;

	public List<GroupFile> getRows() {
		return rows;
	}
}
