package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An article, mapped by Gson and handed to the comment and picture screens.
 */
public class AppTeachDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String publicTime;
	private int isView; // view count
	private int isGood; // praise count
	private List<String> imgList;
	private String content; // article body, HTML

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public int getIsView() {
		return isView;
	}

	public int getIsGood() {
		return isGood;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImgList() {
		return imgList;
	}
}
