package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One article of a column list, mapped by Gson. publicTime is "yyyy-MM-dd HH:mm:ss".
 */
public class AppTeachItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String digest;
	private String smallImage;
	private String publicTime;
	private int isGood; // praise count
	private int commentSum;
	private int isView; // view count

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDigest() {
		return digest;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public int getIsGood() {
		return isGood;
	}

	public int getCommentSum() {
		return commentSum;
	}

	public int getIsView() {
		return isView;
	}
}
