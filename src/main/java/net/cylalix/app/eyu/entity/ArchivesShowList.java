package net.cylalix.app.eyu.entity;

/**
 * A growth-circle list reply: the page of posts and the count of new comments.
 */
public class ArchivesShowList {

	private int commentNum;
	private ArchivesShowMap showMap;

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public ArchivesShowMap getShowMap() {
		return showMap;
	}

	public void setShowMap(ArchivesShowMap showMap) {
		this.showMap = showMap;
	}
}
