package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One comment of an article, mapped by Gson. userName is the person id of the writer.
 */
public class AppTeachCommentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String nickName;
	private String schoolName;
	private String articleComment;
	private String commentTime; // "yyyy-MM-dd HH:mm:ss", or epoch milliseconds for a comment added here

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getArticleComment() {
		return articleComment;
	}

	public void setArticleComment(String articleComment) {
		this.articleComment = articleComment;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	/**
	 * The comment time in milliseconds: commentTime read as a number, else as
	 * "yyyy-MM-dd HH:mm:ss"; 0 when it is neither.
	 */
	public long getLongCommentTime() {
		if (commentTime == null) {
			return 0;
		}
		try {
			return Long.parseLong(commentTime);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(commentTime).getTime();
			} catch (ParseException e1) {
				return 0;
			}
		}
	}
}
