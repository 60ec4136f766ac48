/*
 * Handles server alert messages. parseMsg decodes an AlertMsg, adds its count to a per-person
 * total in EyuPreference and posts the total on EventBus. For type 2 it also sends back a Response
 * through IMConnectorManager. packageMsg reads the type and msgId that parseMsg stored, so a reply
 * only carries them after a parse.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.entity.AlertMsg;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

public class AlertMsgTask implements Task {
	/**
	 * The key uses the person id read when the task is constructed.
	 */
	private final String ALERTMSG = "alertMsg"+EyuPreference.I().getPersonId();

	private Context context ;
	// 消息类型
	private int type;
	// 报文ID
	private String msgId;
	
	public AlertMsgTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.Response.Builder builder = Message.Response.newBuilder();
		// 设置类型
		builder.setType(type);
		// 设置功能定义
		builder.setAction(99);
		// 设置错误代码
		builder.setCode(0);
		// 设置错误消息
		builder.setMsg("");
		// 设置Cmid
		builder.setCmid(0);
		// 设置报文ID
		builder.setMsgid(msgId);
		final byte[] bytes = builder.build().toByteArray();
		// 将byte数组包装成待发送的消息
		NetMessageData msgData = new NetMessageData(bytes.length, (byte) 6, bytes);
		return msgData;
	}

	@Override
	public void parseMsg(byte[] msg) {
		if (msg != null) {
			try {
				Message.AlertMsg.Builder builder = Message.AlertMsg.newBuilder(Message.AlertMsg.parseFrom(msg));
				int msgCount = builder.getMsgCount();
				type = builder.getType();
				msgId = builder.getMsgId();
				
				int orgCount = EyuPreference.I().getInt(ALERTMSG, 0);
				// Counts accumulate: with 3 stored and a msgCount of 2, the stored and posted
				// total becomes 5. Malformed bytes are only printed, and the total stays
				// unchanged.
				EyuPreference.I().putInt(ALERTMSG, msgCount+orgCount);
				EventBus.getDefault().post(new AlertMsg(type, msgCount+orgCount));
				// 回复消息
				if (type == 2) {
					postMsg();
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
	}


}
