package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A file shared in a group, mapped by Gson. createTime is in milliseconds, fileSize in bytes.
 */
public class GroupFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fezoId;
	private String fileName;
	private String extName;
	private long fileSize;
	private long createTime;
	private String creatorName;
	private String thumbnailFezoIds; // "[id1, id2]"

	public String getFezoId() {
		return fezoId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getExtName() {
		return extName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getThumbnailFezoIds() {
		return thumbnailFezoIds;
	}
}
