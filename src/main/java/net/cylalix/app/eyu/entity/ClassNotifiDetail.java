/*
 * Holds the detail of one old class notice: its title, content, teacher, tree string, recipient
 * names and attached resources, all written through setters. The id, time, type and names have no
 * getters here, so only the name, content, teacher, tree string and resource list can be read
 * back.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one old class notice, filled by ClassDetailManager / ClassDetailTManager.
 */
public class ClassNotifiDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classnotificationid;
	private String notificationName;
	private String notificationcontent;
	private String notificationTime;
	private String notificationType;
	private String teacherName;
	private String treeStr;
	/**
	 * Recipient names; this class only stores them and offers no getter.
	 */
	private List<String> names;
	/**
	 * Attachments as WorkResVo entries; the field is null until setResList is called, so
	 * getResList can return null.
	 */
	private List<WorkResVo> resList;

	public void setClassnotificationid(String classnotificationid) {
		this.classnotificationid = classnotificationid;
	}

	public String getNotificationName() {
		return notificationName;
	}

	public void setNotificationName(String notificationName) {
		this.notificationName = notificationName;
	}

	public String getNotificationcontent() {
		return notificationcontent;
	}

	public void setNotificationcontent(String notificationcontent) {
		this.notificationcontent = notificationcontent;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTreeStr() {
		return treeStr;
	}

	public void setTreeStr(String treeStr) {
		this.treeStr = treeStr;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<WorkResVo> getResList() {
		return resList;
	}

	public void setResList(List<WorkResVo> resList) {
		this.resList = resList;
	}
}
