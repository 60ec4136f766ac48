/*
 * Handles incoming package-type-17 frames that hold several replies, so packageMsg and postMsg do
 * nothing. parseMsg converts each ReplyMsg with ReplyMsgTask.parseReplyMsg, builds one
 * ResponseTask per reply, and sends them together as one ResponseListTask frame. ProcessTask then
 * stores the messages off the calling thread, refreshes the reply history row, and announces the
 * change on EventBus.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg;
import net.cylalix.app.eyu.im.protobuf.Message.ReplyMsgList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * 意见反馈回复列表（包类型17）：逐条应答（一个ResponseListTask），全部存库，历史记录取最新一条。
 */
public class ReplyMsgListTask implements Task {
	private Context context;

	public ReplyMsgListTask(Context context) {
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
	public synchronized void parseMsg(byte[] data) {
		try {
			ReplyMsgList replyMsgList = ReplyMsgList.parseFrom(data);
			List<Message> messages = new ArrayList<Message>();
			List<ResponseTask> respTask = new ArrayList<ResponseTask>();
			for (ReplyMsg replyMsg : replyMsgList.getReplyMsgList()) {
				Message m = ReplyMsgTask.parseReplyMsg(replyMsg);
				messages.add(m);
				ResponseTask r = new ResponseTask(context);
				r.setCode(1);
				r.setType(m.getType());
				// The code, action and content match the single-reply acknowledgement in
				// ReplyMsgTask, but each reply carries its own client id here.
				r.setAction(15);
				r.setContent("msg recive success!");
				r.setCmsgId(replyMsg.getCmid());
				r.setMsgId(replyMsg.getMsgid());
				respTask.add(r);
			}
			// An empty list sends no acknowledgement and starts no background work, which also
			// means messages.get(0) in ProcessTask never sees an empty list.
			if (messages.size() > 0) {
				ResponseListTask respListTask = new ResponseListTask(context);
				respListTask.setResponseTask(respTask);
				respListTask.postMsg();
				new ProcessTask().execute(messages);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	private class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(List<Message>... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			List<Message> messages = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// All rows are written in one transaction, and any row with the same key is replaced.
			messageDao.insertOrReplaceInTx(messages);
			Message newest = messages.get(0);
			// Picks the latest createTime; on a tie the earlier entry stays, e.g. times 5, 9, 9
			// keep the first 9.
			for (Message m : messages) {
				if (m.getCreateTime() > newest.getCreateTime()) {
					newest = m;
				}
			}
			ReplyMsgTask.saveHistory(daoSession, newest);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
