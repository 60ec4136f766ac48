package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One score notice of the old score list (REUSLT_NEW / REUSLT_NOTIF). info is "subject#score"
 * for a parent; publishTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ResultItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scoreId;
	private String scoreName;
	private String publishTime;
	private String info;
	private String ispublish;
	private int isRead;

	public String getScoreId() {
		return scoreId;
	}

	public String getScoreName() {
		return scoreName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getInfo() {
		return info;
	}

	public String getIspublish() {
		return ispublish;
	}

	public void setIspublish(String ispublish) {
		this.ispublish = ispublish;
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
	public static ResultItem paserResultItem(JSONObject jsonObject) {
		ResultItem item = new ResultItem();
		if (jsonObject != null) {
			item.scoreId = jsonObject.optString("scoreId");
			item.scoreName = jsonObject.optString("scoreName");
			item.publishTime = jsonObject.optString("publishTime");
			item.info = jsonObject.optString("info");
			item.ispublish = jsonObject.optString("ispublish");
			item.isRead = jsonObject.optInt("isRead");
		}
		return item;
	}
}
