package net.cylalix.app.eyu.im.task;

import net.cylalix.app.eyu.im.filter.NetMessageData;

/**
 * IM任务：打包待发送的帧，发送，或解析收到的帧体。
 */
public interface Task {

	/** 打包成待发送的帧 */
	NetMessageData packageMsg();

	/** 打包并交给IMConnectorManager发送 */
	void postMsg();

	/** 解析收到的protobuf消息体 */
	void parseMsg(byte[] data);
}
