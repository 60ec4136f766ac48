package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A new comment or praise on one of my posts, mapped by Gson from ArchivesNewCommentList.
 * commentId is the post it belongs to (praiseId for a praise, contentType 0). A historyItem is
 * the local divider between new and earlier entries and carries no data.
 */
public class ArchivesNewComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String commentId;
	private String praiseId;
	private int contentType;
	private String content;
	private long createTime;
	private String createUser;
	private String personId;
	private String realName;
	private String userType;
	private int isMaster;
	private boolean historyItem;

	public String getId() {
		return id;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getPraiseId() {
		return praiseId;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getPersonId() {
		return personId;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserType() {
		return userType;
	}

	public int getIsMaster() {
		return isMaster;
	}

	public boolean isHistoryItem() {
		return historyItem;
	}

	public void setHistoryItem(boolean historyItem) {
		this.historyItem = historyItem;
	}
}
