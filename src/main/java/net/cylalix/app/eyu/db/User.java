/*
 * Serializable holder for one cached person, stored by UserDao as one row of seven text columns.
 * Any field may be null; UserDao writes a null as SQL NULL and reads NULL back as null.
 */
package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * 群成员/联系人缓存，按 personId 保存一行。
 */
public class User implements Serializable {

	/**
	 * Must be set before insert: UserDao uses it as the key of a NOT NULL primary-key column.
	 */
	private String personId;
	private String name;
	private String account;
	private String userType;
	private String mobnum;
	private String groupId;
	private String state;

	/**
	 * UserDao.readEntity creates the object with this constructor and then fills every field
	 * through the setters.
	 */
	public User() {
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
