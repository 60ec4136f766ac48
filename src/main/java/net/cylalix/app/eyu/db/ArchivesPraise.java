/*
 * Plain bean for one praise on an archive, with a no-argument constructor and a getter and setter
 * for each field. Every field is a string except createTime. archives_id ties the praise to its
 * archive. Because it is Serializable, a whole instance can be put into an Intent or a Bundle as
 * an extra.
 */
package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * 成长档案的赞，archives_id 为所属档案的 id。
 */
public class ArchivesPraise implements Serializable {

	/**
	 * Identifies the praise itself, separately from archives_id and personId.
	 */
	private String id;
	private String archives_id;
	private long createTime;
	private String createUser;
	private String gradeSectionId;
	private String gradeSectionName;
	private String headPic;
	private String personId;
	private String realName;
	private String personName;

	public ArchivesPraise() {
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

	public String getGradeSectionId() {
		return gradeSectionId;
	}

	public void setGradeSectionId(String gradeSectionId) {
		this.gradeSectionId = gradeSectionId;
	}

	public String getGradeSectionName() {
		return gradeSectionName;
	}

	public void setGradeSectionName(String gradeSectionName) {
		this.gradeSectionName = gradeSectionName;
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

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}
}
