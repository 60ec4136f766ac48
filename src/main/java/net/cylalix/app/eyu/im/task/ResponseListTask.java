/*
 * Batches acknowledgements into one package-type-19 frame. The caller supplies ResponseTask
 * objects, packageMsg adds each one's responseBuilder() to a ResponseList in list order, and
 * postMsg hands the frame to the IMConnectorManager singleton.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import java.util.List;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 批量应答（包类型19）：把多个ResponseTask的应答放进一个ResponseList发送。
 */
public class ResponseListTask implements Task {
	private Context context;
	private List<ResponseTask> responseTask;

	public ResponseListTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		Message.ResponseList.Builder builder = Message.ResponseList.newBuilder();
		// A null list still builds and sends an empty ResponseList.
		if (responseTask != null) {
			for (ResponseTask task : responseTask) {
				builder.addResponse(task.responseBuilder());
			}
		}
		byte[] bytes = builder.build().toByteArray();
		return new NetMessageData(bytes.length, (byte) 19, bytes);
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

	/**
	 * The list is kept by reference and is read only when packageMsg runs.
	 */
	public void setResponseTask(List<ResponseTask> responseTask) {
		this.responseTask = responseTask;
	}
}
