package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * An interactive classroom event; a message content is a JSON list of these, mapped by Gson.
 * createTime is the time of the message.
 */
public class InteractiveClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeId;
	private String typeName;
	private String title;
	private String personName;
	private String content;
	private String smallImage;
	private String bigImage; // picture urls joined by commas
	private long createTime;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public String getPersonName() {
		return personName;
	}

	public String getContent() {
		return content;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getBigImage() {
		return bigImage;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
