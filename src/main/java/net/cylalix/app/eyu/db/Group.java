/*
 * Plain data holder for one group row with no logic; GroupDao writes and reads its values, mapping
 * each field to a column of the GROUPS table.
 */
package net.cylalix.app.eyu.db;

/**
 * 群组/讨论组，按 groupId 保存一行。members 为逗号分隔的成员 personId。
 */
public class Group {

	/**
	 * Primary key of GROUPS. GroupDao returns it as the entity's key and its column is NOT NULL,
	 * so a group needs it before it is inserted.
	 */
	private String groupId;
	private String groupName;
	private String createrId;
	private String createrName;
	/**
	 * createTime and isOpen are primitives stored in NOT NULL columns, while often is an Integer
	 * whose null is stored as NULL and read back as null.
	 */
	private long createTime;
	private String photo;
	private String members;
	private boolean isOpen;
	private String state;
	private Integer often;

	public Group() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/** 本地头像文件路径 */
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getOften() {
		return often;
	}

	public void setOften(Integer often) {
		this.often = often;
	}
}
