/*
 * Handles incoming package-type-15 reply frames and sends nothing of its own. parseMsg decodes the
 * body, keeps the reply's client message id in cmsgId, and starts ProcessTask. In the background
 * ProcessTask acknowledges the reply, stores it, and updates the single history row; afterwards it
 * announces the change on EventBus and plays a notification tone. parseReplyMsg and saveHistory
 * are package-visible statics that ReplyMsgListTask reuses for batches.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.speech.ToneManager;

/**
 * 意见反馈回复（包类型15）：存为类型22（评论通知）的消息，更新类型22的历史记录，应答并提示。
 */
public class ReplyMsgTask implements Task {
	/**
	 * Set by parseMsg before ProcessTask is started, and read by responseMsg for the
	 * acknowledgement.
	 */
	private long cmsgId;
	private Context context;

	public ReplyMsgTask(Context context) {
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
			ReplyMsg replyMsg = ReplyMsg.parseFrom(data);
			cmsgId = replyMsg.getCmid();
			new ProcessTask().execute(parseReplyMsg(replyMsg));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转成本地消息：类型22，已接收，未读。
	 */
	static Message parseReplyMsg(ReplyMsg replyMsg) {
		Message message = new Message();
		message.setMsgId(replyMsg.getMsgid());
		message.setType(Constant.MsgType.REPLY_NOTIFI);
		message.setIsGroup(0);
		message.setFromId(replyMsg.getFromID());
		message.setFromName(replyMsg.getRealname());
		message.setToId(replyMsg.getToID());
		message.setToName(replyMsg.getToRealName());
		message.setUserType(replyMsg.getUsertype());
		message.setContent(replyMsg.getData().toStringUtf8());
		message.setFromOrTo(Constant.MsgWay.RECEIVE);
		// createTime comes from the sender's sendTime, and ReplyMsgListTask uses it to pick the
		// newest reply.
		message.setCreateTime(replyMsg.getSendTime());
		message.setReadTime(0L);
		message.setState(1);
		message.setMetaData(0L);
		return message;
	}

	/**
	 * 类型22只保留一条历史记录，显示最新的回复。
	 */
	static void saveHistory(DaoSession daoSession, Message message) {
		// History is written from message.clone(), and only that copy gets the old row's id.
		Message history = message.clone();
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> hQb = historyDao.queryBuilder();
		hQb.where(HistoryDao.Properties.Type.eq(Constant.MsgType.REPLY_NOTIFI));
		// unique() looks for the one history row of this type. If there is none, this is the first
		// reply and it is inserted; otherwise that row is overwritten in place under its existing
		// id.
		Message old = hQb.unique();
		if (old == null) {
			historyDao.insertOrReplaceInTx(history);
		} else {
			history.setId(old.getId());
			historyDao.updateInTx(history);
		}
	}

	/**
	 * Acknowledges with code 1 and action 15, pairing the stored cmsgId with the server's message
	 * id.
	 */
	private void responseMsg(Message message) {
		ResponseTask resp = new ResponseTask(context);
		resp.setCode(1);
		resp.setType(message.getType());
		resp.setAction(15);
		resp.setContent("msg recive success!");
		resp.setCmsgId(cmsgId);
		resp.setMsgId(message.getMsgId());
		resp.postMsg();
	}

	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Kept so that onPostExecute can pass the same message to the notification tone.
		 */
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			message = params[0];
			// The acknowledgement goes out before the database writes, so a failing write does not
			// hold it back.
			responseMsg(message);

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			messageDao.insertOrReplaceInTx(message);
			saveHistory(daoSession, message);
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

				ToneManager.getInstance(context).playNotification(message, true);
			}
		}
	}
}
