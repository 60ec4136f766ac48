package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A homework message (IM type 91); the message content is this object as JSON, mapped by
 * Gson. catagoryid: 1 review, 2 notice, 3 homework, 4 guidance, 5 guidance comment, 6 guidance
 * notice; sendtime is in milliseconds.
 */
public class HomeworkMsgItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgid;
	private String catagoryid;
	private String catagoryname;
	private String subtype;
	private String workid;
	private String cid;
	private String coursename;
	private String headiconid; // person id of the sender
	private String realname;
	private String msgdesc;
	private long sendtime;
	private String resourceId;
	private String answertype; // a0 text, a1 picture, a2 video, a3 audio
	private String answerdesc;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getCatagoryid() {
		return catagoryid;
	}

	public String getCatagoryname() {
		return catagoryname;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getWorkid() {
		return workid;
	}

	public String getCid() {
		return cid;
	}

	public String getCoursename() {
		return coursename;
	}

	public String getHeadiconid() {
		return headiconid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMsgdesc() {
		return msgdesc;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getAnswertype() {
		return answertype;
	}

	public String getAnswerdesc() {
		return answerdesc;
	}

	/** Values of subtype. */
	public static class SUBTYPE {
		public static final String PICTURE = "t1";
		public static final String AUDIO = "t2";
		public static final String VIDEO = "t3";
		public static final String WORKNOTIFY = "t4";
		public static final String COUSEGUIDE = "t5";
		public static final String COUSEGUIDE_COMMENT = "t6";
	}
}
