/*
 * Serializable draft of a homework: its text, members, finish time, resource ids, work items and
 * class entries. Each field is a getter and setter pair; the lists are stored and returned as
 * given, not copied.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Draft of a homework being written, saved with saveObject.
 */
public class AppSave implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workContent;
	/**
	 * One string, not a list.
	 */
	private String members;
	/**
	 * Kept as text, not a number or date object.
	 */
	private String finishTime;
	/**
	 * Null until set; getResourceIds returns this same list.
	 */
	private List<String> resourceIds;
	/**
	 * Null until set; the getter returns the stored list.
	 */
	private List<WorkBean> workBeans;
	/**
	 * Null until set; the getter returns the stored list.
	 */
	private List<WorkClassBean> classInfoBeans;

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public List<String> getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(List<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public List<WorkBean> getWorkBeans() {
		return workBeans;
	}

	public void setWorkBeans(List<WorkBean> workBeans) {
		this.workBeans = workBeans;
	}

	public List<WorkClassBean> getClassInfoBeans() {
		return classInfoBeans;
	}

	public void setClassInfoBeans(List<WorkClassBean> classInfoBeans) {
		this.classInfoBeans = classInfoBeans;
	}
}
