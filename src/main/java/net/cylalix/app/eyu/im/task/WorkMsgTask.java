/*
 * Handles one received work message. parseMsg decodes a single protobuf WorkMsg, copies its fields
 * into a db Message marked as received, and hands it to ProcessTask. That task acknowledges the
 * message through ResponseTask, stores it via the DaoSession from EyuApplication.I, posts a
 * homework-table update Bundle on EventBus and passes the message to ToneManager for a
 * notification. The context given to the constructor is the one both ResponseTask and ToneManager
 * receive.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.speech.ToneManager;

public class WorkMsgTask implements Task {
	private Context context = null;
	private Message message = null;
	private String msg;

	public WorkMsgTask(Context context) {
		this.context = context;
	}

	public WorkMsgTask(Context context, Message message, String msg) {
		this.context = context;
		this.message = message;
		this.msg = msg;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());  // 发送消息
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.eyu.im.protobuf.Message.WorkMsg.newBuilder();
		return null;
	}

	@Override
	public void parseMsg(byte[] bytes) {

		try {
			net.cylalix.app.eyu.im.protobuf.Message.WorkMsg.Builder builder = net.cylalix.app.eyu.im.protobuf.Message.WorkMsg
					.newBuilder(net.cylalix.app.eyu.im.protobuf.Message.WorkMsg.parseFrom(bytes));
			String msgId = builder.getMsgid();
			String fromId = builder.getFromid();
			String fromName = builder.getFromrealname();
			String toId = builder.getToid();
			int userType = builder.getUsertype();
			int type = builder.getType();
			// content stays empty for every type except 91; a WorkMsg of type 90, for example, is
			// still stored and acknowledged, but with empty content.
			String content = "";
			long createTime = builder.getSendtime();
			switch (type) {
			case 91: // 作业
				content = builder.getMsg();
				break;
			default:
				break;
			}

			Message message = new Message();
			message.setMsgId(msgId);
			message.setFromId(fromId);
			message.setFromName(fromName);
			message.setToId(toId);
			message.setUserType(String.valueOf(userType));
			message.setType(type);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setState(1);
			message.setReadTime(0L);
			// A parse failure lands in the catch below and is only logged, so nothing is stored,
			// acknowledged or announced for those bytes.
			new ProcessTask().execute(message);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 回复已经收到消息了
	 */
	private void responseMsg(Message message) {
		if (message == null)
			return;

		// 告诉服务器收到消息了
		ResponseTask tack = new ResponseTask(context);
		tack.setCode(1);
		tack.setType(message.getType());
		tack.setContent("work msg recive success!");
		// The action is 91 whatever the message type; only the type and msgId are taken from the
		// message.
		tack.setAction(91);
		tack.setMsgId(message.getMsgId());
		tack.postMsg();
	}

	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Set in doInBackground and read again in onPostExecute, so the notification is played for
		 * the same message object that was stored.
		 */
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			Boolean flag = false;
			if (params == null || params.length == 0) {
				return flag;
			}
			flag = true;
			message = params[0];
			// The acknowledgement is sent before the insert, so it goes out even if the database
			// write below throws.
			responseMsg(message); // 可以自己回复

			// 存库
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// A row with the same primary key is replaced, so a message delivered twice is kept
			// once.
			messageDao.insertOrReplaceInTx(message);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both the EventBus post and the notification depend on a true result, which is
			// returned whenever a message was supplied.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "homework");
				EventBus.getDefault().post(bundle);
				
				ToneManager mToneManager = ToneManager.getInstance(context);
				mToneManager.playNotification(message, true);
			}
		}
	}
}
