package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One notice row of the portal notice list (class notice or homework), mapped by Gson from
 * AppNoticeList, so the field names are the JSON keys. createdate is in seconds.
 */
public class AppNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeid;
	private String title;
	private String content;
	private String subject;
	private long createdate;
	private int sendnum;
	private int confirmnum;
	private int iscomplete;
	private int isread;

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSubject() {
		return subject;
	}

	public long getCreatedate() {
		return createdate;
	}

	public int getSendnum() {
		return sendnum;
	}

	public int getConfirmnum() {
		return confirmnum;
	}

	public void setConfirmnum(int confirmnum) {
		this.confirmnum = confirmnum;
	}

	public int getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
}
