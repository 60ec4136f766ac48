/*
 * Holds one growth-archive post as a plain bean that ArchivesShowDao fills and reads column by
 * column. The DAO builds new instances through the full constructor, whose parameter order follows
 * the table's column order, and refreshes existing ones through the setters. Primitive fields map
 * to NOT NULL columns and default to 0 or false. Object fields may be null, and isContentUrl is
 * the only numeric field that can be absent. The two lists start null and are only set through
 * their setters.
 */
package net.cylalix.app.eyu.db;

import java.io.Serializable;
import java.util.List;

/**
 * 成长档案（晒一晒）条目，按服务端 id 保存。archivesComments / archivesPraises 只随对象传递，不在本表中。
 */
public class ArchivesShow implements Serializable {

	/**
	 * Primary key of the table, used by ArchivesShowDao as the entity key; inserts need it
	 * non-null because the ID column is NOT NULL.
	 */
	private String id;
	private String groupShowType;
	private String groupShowName;
	private String classId;
	private String className;
	private String schoolId;
	private String schoolName;
	private String gradeSectionId;
	private String gradeSectionName;
	private String publisherName;
	/**
	 * Stored as a long in a NOT NULL INTEGER column, so it comes back as 0 when never set; this
	 * holds likewise for shareDate below.
	 */
	private long publishDate;
	private String publisherId;
	private String publishContent;
	private String publishType;
	/**
	 * An int, not a boolean, so any stored integer value round-trips unchanged.
	 */
	private int publishComment;
	private String userType;
	private int praiseCount;
	private int contentType;
	private String journeyTemplate;
	/**
	 * Persisted as 1 or 0 and read back as true for any nonzero value.
	 */
	private boolean delete;
	private String picUrl;
	private String soundUrl;
	private String grade;
	private boolean state;
	private String publisherChildName;
	private String publisherChildId;
	private long shareDate;
	private String webpUrl;
	private int fileType;
	private String smallPicUrl;
	private String bigPicUrl;
	/**
	 * Together with isSendSuccess, persisted as 1 or 0 in NOT NULL columns.
	 */
	private boolean isFromNet;
	private boolean isSendSuccess;
	/**
	 * Boxed Integer so that "no value" stays null through storage; the DAO binds it only when
	 * non-null and reads NULL back as null rather than 0.
	 */
	private Integer isContentUrl;
	private String title;
	private String contentUrl;
	private String introduce;

	/**
	 * Both lists are left null by both constructors; because the class is Serializable,
	 * serializing an instance fails with NotSerializableException unless the list elements are
	 * serializable too.
	 */
	private List<ArchivesComment> archivesComments;
	private List<ArchivesPraise> archivesPraises;

	/**
	 * Used by code that fills the object through setters.
	 */
	public ArchivesShow() {
	}

	/**
	 * Takes one argument per table column in column order, ending with introduce; the DAO's
	 * two-argument readEntity passes cursor values positionally, so reordering or adding
	 * parameters here must be mirrored there.
	 */
	public ArchivesShow(String id, String groupShowType, String groupShowName, String classId, String className,
			String schoolId, String schoolName, String gradeSectionId, String gradeSectionName,
			String publisherName, long publishDate, String publisherId, String publishContent,
			String publishType, int publishComment, String userType, int praiseCount, int contentType,
			String journeyTemplate, boolean delete, String picUrl, String soundUrl, String grade,
			boolean state, String publisherChildName, String publisherChildId, long shareDate,
			String webpUrl, int fileType, String smallPicUrl, String bigPicUrl, boolean isFromNet,
			boolean isSendSuccess, Integer isContentUrl, String title, String contentUrl,
			String introduce) {
		this.id = id;
		this.groupShowType = groupShowType;
		this.groupShowName = groupShowName;
		this.classId = classId;
		this.className = className;
		this.schoolId = schoolId;
		this.schoolName = schoolName;
		this.gradeSectionId = gradeSectionId;
		this.gradeSectionName = gradeSectionName;
		this.publisherName = publisherName;
		this.publishDate = publishDate;
		this.publisherId = publisherId;
		this.publishContent = publishContent;
		this.publishType = publishType;
		this.publishComment = publishComment;
		this.userType = userType;
		this.praiseCount = praiseCount;
		this.contentType = contentType;
		this.journeyTemplate = journeyTemplate;
		this.delete = delete;
		this.picUrl = picUrl;
		this.soundUrl = soundUrl;
		this.grade = grade;
		this.state = state;
		this.publisherChildName = publisherChildName;
		this.publisherChildId = publisherChildId;
		this.shareDate = shareDate;
		this.webpUrl = webpUrl;
		this.fileType = fileType;
		this.smallPicUrl = smallPicUrl;
		this.bigPicUrl = bigPicUrl;
		this.isFromNet = isFromNet;
		this.isSendSuccess = isSendSuccess;
		this.isContentUrl = isContentUrl;
		this.title = title;
		this.contentUrl = contentUrl;
		this.introduce = introduce;
	}

	/**
	 * Supplies the entity key to ArchivesShowDao.getKey and updateKeyAfterInsert.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupShowType() {
		return groupShowType;
	}

	public void setGroupShowType(String groupShowType) {
		this.groupShowType = groupShowType;
	}

	public String getGroupShowName() {
		return groupShowName;
	}

	public void setGroupShowName(String groupShowName) {
		this.groupShowName = groupShowName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeSectionId() {
		return gradeSectionId;
	}

	public void setGradeSectionId(String gradeSectionId) {
		this.gradeSectionId = gradeSectionId;
	}

	public String getGradeSectionName() {
		return gradeSectionName;
	}

	public void setGradeSectionName(String gradeSectionName) {
		this.gradeSectionName = gradeSectionName;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	/**
	 * Read by bindValues as slot 11, ordinal 10.
	 */
	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublishContent() {
		return publishContent;
	}

	public void setPublishContent(String publishContent) {
		this.publishContent = publishContent;
	}

	public String getPublishType() {
		return publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	/**
	 * An int, so a caller cannot tell an unset count from zero.
	 */
	public int getPublishComment() {
		return publishComment;
	}

	public void setPublishComment(int publishComment) {
		this.publishComment = publishComment;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Bound as slot 17 and read back with getInt, so a value outside int range cannot be stored
	 * through this field.
	 */
	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getJourneyTemplate() {
		return journeyTemplate;
	}

	public void setJourneyTemplate(String journeyTemplate) {
		this.journeyTemplate = journeyTemplate;
	}

	/**
	 * Named getDelete rather than isDelete; bindValues calls it by this name to write 1 or 0.
	 */
	public boolean getDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * Converted by the DAO to 1 or 0 in the STATE column.
	 */
	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getPublisherChildName() {
		return publisherChildName;
	}

	public void setPublisherChildName(String publisherChildName) {
		this.publisherChildName = publisherChildName;
	}

	public String getPublisherChildId() {
		return publisherChildId;
	}

	public void setPublisherChildId(String publisherChildId) {
		this.publisherChildId = publisherChildId;
	}

	public long getShareDate() {
		return shareDate;
	}

	public void setShareDate(long shareDate) {
		this.shareDate = shareDate;
	}

	public String getWebpUrl() {
		return webpUrl;
	}

	public void setWebpUrl(String webpUrl) {
		this.webpUrl = webpUrl;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	/**
	 * Stored by the DAO as 1 or 0 in the IS_FROM_NET column.
	 */
	public boolean getIsFromNet() {
		return isFromNet;
	}

	public void setIsFromNet(boolean isFromNet) {
		this.isFromNet = isFromNet;
	}

	/**
	 * Stored by the DAO as 1 or 0 in the IS_SEND_SUCCESS column.
	 */
	public boolean getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	/**
	 * May return null; callers that unbox it to int must check for null first.
	 */
	public Integer getIsContentUrl() {
		return isContentUrl;
	}

	public void setIsContentUrl(Integer isContentUrl) {
		this.isContentUrl = isContentUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * Returns the list reference itself, not a copy, and null until setArchivesComments is called;
	 * no DAO column is read or written for it.
	 */
	public List<ArchivesComment> getArchivesComments() {
		return archivesComments;
	}

	public void setArchivesComments(List<ArchivesComment> archivesComments) {
		this.archivesComments = archivesComments;
	}

	public List<ArchivesPraise> getArchivesPraises() {
		return archivesPraises;
	}

	/**
	 * Stores the given reference as is, so later changes to that list are visible through this
	 * object.
	 */
	public void setArchivesPraises(List<ArchivesPraise> archivesPraises) {
		this.archivesPraises = archivesPraises;
	}
}
