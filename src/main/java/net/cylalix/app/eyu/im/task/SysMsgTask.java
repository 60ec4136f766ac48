/*
 * Receives one SysMsg packet; it only parses, so postMsg does nothing and packageMsg returns null.
 * parseMsg converts the packet into a local Message, keeps its cmid in a field and hands the
 * Message to ProcessTask. In the background, that task acknowledges the message, stores it and
 * updates the history table. Type 20 replaces the single type-20 row, and type 21 creates or
 * refreshes the type-23 row. After a true result, the task posts a history-update Bundle on
 * EventBus and plays a notification tone for the message.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsg;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.speech.ToneManager;

/**
 * 推送消息任务类
 */
public class SysMsgTask implements Task {
	/**
	 * Set in parseMsg and read later by responseMsg, because the local Message carries no cmid.
	 */
	private Long cmsgId;
	/**过期时间*/
	private long deadLine;
	
	private Context context;
	
	public SysMsgTask(Context context){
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
			// If the bytes are not a valid SysMsg, the exception is printed and nothing is stored
			// or acknowledged.
			SysMsg.Builder builder = SysMsg.newBuilder(SysMsg.parseFrom(data));
			String msgId = builder.getMsgid();
			int type =  builder.getType();
			int isGroup = builder.getIsGroup();
			String fromId = builder.getFromID();
			String fromName = builder.getRealname();
			String toId = builder.getToID();
			String content = builder.getData().toStringUtf8();
			String toName = builder.getToRealName();
			String userType = builder.getUsertype(); //  用户类型
			cmsgId = builder.getCmid();
			long createTime = builder.getSendTime();
			String meta = builder.getMetadata();
			// Metadata is read as a decimal long, and an empty or unparsable string leaves 0: "42"
			// gives 42 and "4x" gives 0.
			Long metaData = 0L;
			if(!TextUtils.isEmpty(meta)){
            	try {
	            	metaData = Long.valueOf(meta);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            }
			
			deadLine = builder.getDeadline();
			
			Message message = new Message();
			message.setMsgId(msgId);
			message.setFromId(fromId);
			message.setFromName(fromName);
			message.setToId(toId);
			message.setToName(toName);
			message.setUserType(userType);
			message.setType(type);
			message.setIsGroup(isGroup);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setReadTime(0L);
			message.setState(1);
			message.setMetaData(metaData);
			
			new ProcessTask().execute(message);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a code-1, action-16 acknowledgement that echoes the message type, the msgid and the
	 * stored cmsgId, and sends it at once.
	 */
	private void responseMsg(Message message){
		if(message != null){
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(message.getType());
			resp.setAction(16);
			resp.setContent("msg recive success!");
			resp.setCmsgId(cmsgId);
			resp.setMsgId(message.getMsgId()); //应答的时候消息id
			resp.postMsg();
		}
	}
	
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * These defaults hold until doInBackground runs; onPostExecute reads message when playing
		 * the tone.
		 */
		int type = 20;
		Message message = null;
		@Override
		protected Boolean doInBackground(Message... params) {
			if( params==null || params.length==0){
				return false;
			}
			// The acknowledgement that follows is sent before the database write, so the sender is
			// answered even if storing later fails.
			message = params[0];
			
			//回复消息
			responseMsg(message);
			
			type = message.getType();
			String msgId = message.getMsgId();
			
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			messageDao.insertOrReplaceInTx(message);
			
			//插入历史表
			Message history = message.clone();
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hQb = historyDao.queryBuilder();
			// Other types are stored in the message table only, yet they still trigger the
			// broadcast and the tone.
			if(type == 20){
				hQb.where(HistoryDao.Properties.Type.eq(type));
				Message sysMsg = hQb.unique();
				if(sysMsg == null){
					historyDao.insertOrReplaceInTx(history);
				}else{
					// Reusing the existing row's id makes the update overwrite the single type-20
					// history row.
					history.setId(sysMsg.getId());
					historyDao.updateInTx(history);
				}
			}else if(type == 21){
				hQb.where(HistoryDao.Properties.Type.eq(23));
				Message actMsg = hQb.unique();
				// With no type-23 row, a new one is built from this message; otherwise the
				// existing row takes this message's content and create time.
				if(actMsg == null){
					Message ehistory = new Message();
					ehistory.setMsgId(MessageIdHelper.getMe().getStringId());
					ehistory.setContent(message.getContent());
					ehistory.setFromOrTo(Constant.MsgWay.RECEIVE);
					ehistory.setType(23);
					ehistory.setIsGroup(0);
					ehistory.setFromId("888888");
					ehistory.setFromName("系统管理员");
					ehistory.setToId("888888");
					ehistory.setToName("精彩活动");
					ehistory.setCreateTime(message.getCreateTime());
					ehistory.setTopTime(0L);
					historyDao.insertOrReplaceInTx(ehistory);
				}else{
					actMsg.setCreateTime(message.getCreateTime());
					actMsg.setContent(message.getContent());
					historyDao.update(actMsg);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result skips both the event and the tone; message here is the one set in
			// doInBackground.
			if(result!=null && result){
				//更新UI
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
				
				//播放消息提示音
				ToneManager toneManager = ToneManager.getInstance(context);
				toneManager.playNotification(message, true);
			}
		}
	}
}
