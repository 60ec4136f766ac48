package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * An activity message, mapped by Gson from the message content. createTime is the time of the
 * message.
 */
public class ExcitingActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String activityBigImgUrl;
	private String url;
	private long createTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getActivityBigImgUrl() {
		return activityBigImgUrl;
	}

	public String getUrl() {
		return url;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
