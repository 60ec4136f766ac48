package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One class notice of the old class notice list. notificationTime is "yyyy-MM-dd HH:mm:ss";
 * isRead 0 means unread.
 */
public class ClassNotifyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classnotificationid;
	private String notificationName;
	private String notificationcontent;
	private String notificationTime;
	private int isRead;

	public String getClassnotificationid() {
		return classnotificationid;
	}

	public String getNotificationName() {
		return notificationName;
	}

	public String getNotificationcontent() {
		return notificationcontent;
	}

	public String getNotificationTime() {
		return notificationTime;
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
	public static ClassNotifyItem paserClassNotifyItem(JSONObject jsonObject) {
		ClassNotifyItem item = new ClassNotifyItem();
		if (jsonObject != null) {
			item.classnotificationid = jsonObject.optString("classnotificationid");
			item.notificationName = jsonObject.optString("notificationName");
			item.notificationcontent = jsonObject.optString("notificationcontent");
			item.notificationTime = jsonObject.optString("notificationTime");
			item.isRead = jsonObject.optInt("isRead");
		}
		return item;
	}
}
