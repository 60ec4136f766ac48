/*
 * A plain serializable holder: every field is set and read through its own setter and getter, with
 * no parsing, checks or defaults, so each value stays null until it is set.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one old homework message, with its attachments and the recipient tree (JSON text
 * of a List<Organize>).
 */
public class HomeWorkMsg implements Serializable {

	/**
	 * Fixed at 1 so that Java serialization matches stored or passed instances by this number
	 * rather than by a computed one.
	 */
	private static final long serialVersionUID = 1L;

	private String messageContent;
	private String course;
	private String publishDate;
	private String teacherName;
	private String parentState;
	/**
	 * Kept as raw text; nothing here parses it, so readers must build the tree from it themselves.
	 */
	private String treeStr;
	private List<WorkResVo> resList;

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getParentState() {
		return parentState;
	}

	public void setParentState(String parentState) {
		this.parentState = parentState;
	}

	public String getTreeStr() {
		return treeStr;
	}

	public void setTreeStr(String treeStr) {
		this.treeStr = treeStr;
	}

	public List<WorkResVo> getResList() {
		return resList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through
	 * getResList.
	 */
	public void setResList(List<WorkResVo> resList) {
		this.resList = resList;
	}
}
