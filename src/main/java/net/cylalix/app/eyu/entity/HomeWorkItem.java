package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One homework message of the old homework list (HOME_WORK_LIST). publishDate is
 * "yyyy-MM-dd HH:mm:ss"; parentState "1" means the parent confirmed.
 */
public class HomeWorkItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workmessageid;
	private String messageContent;
	private String course;
	private String publishDate;
	private String parentState;
	private int isRead;

	public String getWorkmessageid() {
		return workmessageid;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getCourse() {
		return course;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getParentState() {
		return parentState;
	}

	public void setParentState(String parentState) {
		this.parentState = parentState;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Builds one item from a JSON object; missing keys give "" and 0.
	 */
	public static HomeWorkItem paserHomeWorkItem(JSONObject jsonObject) {
		HomeWorkItem item = new HomeWorkItem();
		if (jsonObject != null) {
			item.workmessageid = jsonObject.optString("workmessageid");
			item.messageContent = jsonObject.optString("messageContent");
			item.course = jsonObject.optString("course");
			item.publishDate = jsonObject.optString("publishDate");
			item.parentState = jsonObject.optString("parentState");
			item.isRead = jsonObject.optInt("isRead");
		}
		return item;
	}
}
