/*
 * Serializable body of a notice detail, held in AppNoticeDetail.data and cached with it. Besides
 * the notice text and counters it holds the attachment list and the recipients grouped by class,
 * each AppNoticeObjectsList carrying its own AppNoticeObjects list. noticeid, subjectid,
 * publisherid, modifydate and isread have setters only.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" object of a notice detail. Dates are in seconds.
 */
public class AppNoticeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeid;
	private String title;
	private String content;
	private String subject;
	private String subjectid;
	private String publisherid;
	private String publishername;
	/**
	 * Multiply by 1000 before use as Java milliseconds, for example 1500000000 becomes
	 * 1500000000000L.
	 */
	private long createdate;
	private long modifydate;
	/**
	 * sendnum and confirmnum are plain counts, each defaulting to 0 when never set.
	 */
	private int sendnum;
	private int confirmnum;
	/**
	 * An int flag, not a boolean; it defaults to 0 when never set.
	 */
	private int iscomplete;
	private int isread;
	/**
	 * Null until set; getAttach returns this same list, so changes to it show in the cached
	 * object.
	 */
	private List<AppNoticeAttach> attach;
	/**
	 * One entry per class; getObjects also returns the list itself, not a copy.
	 */
	private List<AppNoticeObjectsList> objects;

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public void setPublisherid(String publisherid) {
		this.publisherid = publisherid;
	}

	public String getPublishername() {
		return publishername;
	}

	public void setPublishername(String publishername) {
		this.publishername = publishername;
	}

	public long getCreatedate() {
		return createdate;
	}

	public void setCreatedate(long createdate) {
		this.createdate = createdate;
	}

	public void setModifydate(long modifydate) {
		this.modifydate = modifydate;
	}

	public int getSendnum() {
		return sendnum;
	}

	public void setSendnum(int sendnum) {
		this.sendnum = sendnum;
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

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public List<AppNoticeAttach> getAttach() {
		return attach;
	}

	public void setAttach(List<AppNoticeAttach> attach) {
		this.attach = attach;
	}

	public List<AppNoticeObjectsList> getObjects() {
		return objects;
	}

	public void setObjects(List<AppNoticeObjectsList> objects) {
		this.objects = objects;
	}
}
