package net.cylalix.app.eyu.im.filter;

import java.io.Serializable;

/**
 * One frame of the IM socket: package type (Constant.PackageType) and protobuf body. Also carries,
 * for outgoing user messages, the client message id so that send results can be matched.
 */
public class NetMessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 消息体长度 */
	private int length;
	/** 包类型 */
	private byte type;
	/** protobuf消息体，心跳包为null */
	private byte[] data;
	/** 客户端消息ID */
	private long cmsgId;

	public NetMessageData(int length, byte type, byte[] data) {
		this.length = length;
		this.type = type;
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public byte getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public long getCmsgId() {
		return cmsgId;
	}

	public void setCmsgId(long cmsgId) {
		this.cmsgId = cmsgId;
	}
}
