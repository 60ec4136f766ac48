/*
 * Plain bean mirrored column by column by ArchivesCommentDao, which reads and writes every field
 * through these accessors. String fields may be null and are stored as SQL NULL. The three numeric
 * fields are primitives mapped to NOT NULL columns, so a field that was never set is stored and
 * read back as 0.
 */
package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * 成长档案评论，archives_id 为所属档案的 id。topTime 为 1 的（班主任）评论排在前面。
 */
public class ArchivesComment implements Serializable {

	/**
	 * Primary key; the DAO never generates one, so it must be set before an insert.
	 */
	private String id;
	private String archives_id;
	private String content;
	private long createTime;
	private String createUser;
	private String headPic;
	private String personId;
	private String realName;
	private long topTime;
	private String userType;
	private int isDelete;

	public ArchivesComment() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArchives_id() {
		return archives_id;
	}

	public void setArchives_id(String archives_id) {
		this.archives_id = archives_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
}
