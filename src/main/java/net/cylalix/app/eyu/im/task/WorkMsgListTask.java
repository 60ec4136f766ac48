/*
 * Turns a received protobuf batch of work messages into stored messages. parseMsg decodes the
 * bytes and maps each WorkMsg onto a db Message marked as received. It then starts a separate
 * ProcessTask for each item. That task acknowledges the item through ResponseTask, writes it with
 * the DaoSession reached through EyuApplication.I, and posts a Bundle on the default EventBus
 * naming the homework table.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

public class WorkMsgListTask implements Task {
	private Context context = null;

	public WorkMsgListTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {

	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public void parseMsg(byte[] bytes) {

		try {
			// parseFrom throws InvalidProtocolBufferException on malformed bytes, and the catch
			// below only logs it, so nothing from that batch is stored or acknowledged.
			Message.WorkMsgList.Builder builder = Message.WorkMsgList.newBuilder(Message.WorkMsgList.parseFrom(bytes));
			List<Message.WorkMsg> list = builder.getWorkMsgList();
			// An empty batch starts no task, so there is no acknowledgement and no EventBus post;
			// a batch of three messages starts three tasks and gives three acknowledgements and
			// three posts.
			if (list != null && list.size() > 0) {
				for (Message.WorkMsg workMsg : list) {
					String msgId = workMsg.getMsgid();
					String fromId = workMsg.getFromid();
					String fromName = workMsg.getFromrealname();
					String toId = workMsg.getToid();
					int userType = workMsg.getUsertype();
					int type = workMsg.getType();
					String content = workMsg.getMsg();
					long createTime = workMsg.getSendtime();

					net.cylalix.app.eyu.db.Message message = new net.cylalix.app.eyu.db.Message();
					message.setMsgId(msgId);
					message.setFromId(fromId);
					message.setFromName(fromName);
					message.setToId(toId);
					// The numeric user type is stored as its decimal string, so 2 becomes "2".
					message.setUserType(String.valueOf(userType));
					message.setType(type);
					message.setFromOrTo(Constant.MsgWay.RECEIVE);
					message.setContent(content);
					message.setCreateTime(createTime);
					message.setState(1);
					message.setReadTime(0L);
					new ProcessTask().execute(message);
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 回复已经收到消息了
	 */
	private void responseMsg(net.cylalix.app.eyu.db.Message message) {
		if (message == null)
			return;
		// Action and content are fixed, and only the type and msgId come from the message, which
		// is what ties the acknowledgement to the item received.
		ResponseTask tack = new ResponseTask(context);
		tack.setCode(1);
		tack.setType(message.getType());
		tack.setContent("work msg recive success!");
		tack.setAction(91);  // 在这里的都是work消息
		tack.setMsgId(message.getMsgId());
		tack.postMsg();
	}

	private class ProcessTask extends AsyncTask<net.cylalix.app.eyu.db.Message, Integer, Boolean> {
		net.cylalix.app.eyu.db.Message message = null;

		@Override
		protected Boolean doInBackground(net.cylalix.app.eyu.db.Message... params) {
			Boolean flag = false;
			if (params == null || params.length == 0) {
				return flag;
			}
			flag = true;
			message = params[0];
			// The acknowledgement is posted before the insert, so it goes out even if the database
			// write that follows throws.
			responseMsg(message);  // 可以自己回复

			// 存库
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// insertOrReplace overwrites a row with the same primary key, so a redelivered message
			// whose key matches replaces the earlier row instead of adding a second.
			messageDao.insertOrReplaceInTx(message);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is false only when no message was passed in, so every task started from
			// parseMsg posts the update.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "homework");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
