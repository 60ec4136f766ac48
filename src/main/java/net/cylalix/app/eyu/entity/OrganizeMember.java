/*
 * A serializable member record with no logic: values arrive from Gson or through setters. account,
 * mobnum, organizeName and headimglist can be set but not read back here, so they only travel with
 * the object.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One member of an Organize (class group). Also mapped by Gson from the recipient tree text.
 */
public class OrganizeMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String account;
	private String name;
	private String personid;
	private String mobnum;
	private String subjectName;
	private String usertype;
	private String organizeName;
	private String zimu; // "-1" for a group chosen in the contact picker
	private List<String> headimglist;
	/**
	 * A primitive, so it is false until set, including when Gson finds no choose key.
	 */
	private boolean choose;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public String getZimu() {
		return zimu;
	}

	public void setZimu(String zimu) {
		this.zimu = zimu;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setHeadimglist(List<String> headimglist) {
		this.headimglist = headimglist;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
