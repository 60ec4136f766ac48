/*
 * Represents one address-book row, which may be a person, a group (isGroup) or a letter header,
 * carrying account, phone, name, pinyin, section letter, class, type, photo and two boolean flags.
 * Identity for hash sets and maps depends only on personId and name, so two contacts can be equal
 * while their other fields differ.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One entry of an address book (a person, a group, or a letter header row). Two contacts are
 * equal when personId and name are equal.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String account;
	private String mobnum;
	private String name;
	private String pinYin;
	private String zimu; // first letter of pinYin, the section of the list
	private String classid;
	private String personId;
	private String userType;
	private String postName;
	private String photo;
	private String state;
	private int isGroup;
	/**
	 * Plain flags that default to false and play no part in equals or hashCode.
	 */
	private boolean open;
	private boolean tips;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getZimu() {
		return zimu;
	}

	public void setZimu(String zimu) {
		this.zimu = zimu;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isTips() {
		return tips;
	}

	public void setTips(boolean tips) {
		this.tips = tips;
	}

	/**
	 * Uses only name and personId, the same fields equals compares, so equal contacts always hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0; for example name "A" (hash 65) and a null personId give
		// 31*1+65 = 96, then 31*96+0 = 2976.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass is never equal to a plain
		// Contact.
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		// Two null names count as equal, and a null name never equals a non-null one; personId is
		// checked the same way below.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (personId == null) {
			if (other.personId != null)
				return false;
		} else if (!personId.equals(other.personId))
			return false;
		return true;
	}
}
