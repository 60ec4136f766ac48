/*
 * Plain bean with five fields, getters and setters, and no checks or logic; any field, including
 * subType, may be set to null.
 */
package net.cylalix.app.eyu.db;

/**
 * 订阅号条目，每个 subType 一行，保存最新一条推送的标题和时间。
 */
public class Subnumber {

	private String subType;
	private String subTypeName;
	private String subTitle;
	private String photo;
	/**
	 * A primitive long, so an entry whose time was never set reports 0 rather than null.
	 */
	private long createTime;

	public Subnumber() {
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
