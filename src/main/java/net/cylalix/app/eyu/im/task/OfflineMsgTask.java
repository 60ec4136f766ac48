/*
 * Sends the offline-message request as a package-type-125 frame whose body carries only the type
 * given to the constructor; postMsg packs it and hands it to the IMConnectorManager singleton, and
 * the task parses nothing.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 登录成功后请求离线消息（包类型125）。type为Constant.Offline中的离线命令，0为全部。
 * 服务端以UserMsgList/SysMsgList等列表帧下发。
 */
public class OfflineMsgTask implements Task {
	private Context context;
	private int type;

	public OfflineMsgTask(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public NetMessageData packageMsg() {
		Message.OfflineMsg.Builder builder = Message.OfflineMsg.newBuilder();
		builder.setType(type);
		byte[] bytes = builder.build().toByteArray();
		// 125 fits in a signed byte (which goes up to 127), so the cast keeps the value unchanged.
		return new NetMessageData(bytes.length, (byte) 125, bytes);
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	/**
	 * 只用于发送。
	 */
	@Override
	public void parseMsg(byte[] data) {
	}
}
