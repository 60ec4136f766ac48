package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * 消息实体，存放在 MESSAGE 表（MessageDao）；每个会话/通知类别的摘要行用同一实体存放在 HISTORY 表（HistoryDao）。
 * unReadCount 和 differTime 只用于显示，不入库。
 */
public class Message implements Serializable, Cloneable {

	private Long id;
	private String msgId;
	private Integer type;
	private int isGroup;
	private String fromId;
	private String fromName;
	private String toId;
	private String toName;
	private String userType;
	private String content;
	private long createTime;
	private Long readTime;
	private Integer state;
	private int fromOrTo;
	/** 发出的消息没有头像：UserMsg 的 photo 不收 null，默认为空串 */
	private String photo = "";
	private boolean isOpen;
	/** 语音时长、图片或文件大小；不设的消息（如转发的副本）为 0 */
	private Long metaData = 0L;
	private double latitude;
	private double longitude;
	private String subType;
	private String subTypeName;
	private String subTypeImage;
	private Boolean isLock;
	private Long topTime;
	private boolean voiceRead;

	/** 未读条数（消息列表显示用） */
	private long unReadCount;
	/** 与上一条消息的时间差（聊天界面显示用） */
	private long differTime;

	public Message() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Long getReadTime() {
		return readTime;
	}

	public void setReadTime(Long readTime) {
		this.readTime = readTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	public void setFromOrTo(int fromOrTo) {
		this.fromOrTo = fromOrTo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public Long getMetaData() {
		return metaData;
	}

	public void setMetaData(long metaData) {
		this.metaData = metaData;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getSubTypeImage() {
		return subTypeImage;
	}

	public void setSubTypeImage(String subTypeImage) {
		this.subTypeImage = subTypeImage;
	}

	public Boolean getIsLock() {
		return isLock;
	}

	public void setIsLock(Boolean isLock) {
		this.isLock = isLock;
	}

	public Long getTopTime() {
		return topTime;
	}

	public void setTopTime(Long topTime) {
		this.topTime = topTime;
	}

	public boolean getVoiceRead() {
		return voiceRead;
	}

	public void setVoiceRead(boolean voiceRead) {
		this.voiceRead = voiceRead;
	}

	public long getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(long unReadCount) {
		this.unReadCount = unReadCount;
	}

	public long getDifferTime() {
		return differTime;
	}

	public void setDifferTime(long differTime) {
		this.differTime = differTime;
	}

	/**
	 * 复制一条消息，用于写入另一张表（如历史表）。复制品不带行 id，插入时由表分配，
	 * 需要覆盖已有行时由调用方 setId。
	 */
	@Override
	public Message clone() {
		try {
			Message m = (Message) super.clone();
			m.id = null;
			return m;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** msgId 相同即为同一条消息；没有 msgId 时只与自身相等。 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Message) || msgId == null) {
			return false;
		}
		return msgId.equals(((Message) o).msgId);
	}

	@Override
	public int hashCode() {
		return msgId == null ? System.identityHashCode(this) : msgId.hashCode();
	}
}
