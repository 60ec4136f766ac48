/*
 * Carries one page of growth-circle posts with its paging numbers, filled field by field through
 * setters; only the total page count and the post list can be read back.
 */
package net.cylalix.app.eyu.entity;

import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;

/**
 * One page of growth-circle posts (the "showMap" object), filled by ArchivesPaserManager.
 */
public class ArchivesShowMap {

	private int pageNo;
	private int pageSize;
	private int totalCount;
	private int totalPage;
	/**
	 * Null until setDatas is called, while the int paging fields default to 0.
	 */
	private List<ArchivesShow> datas;

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<ArchivesShow> getDatas() {
		return datas;
	}

	public void setDatas(List<ArchivesShow> datas) {
		this.datas = datas;
	}
}
