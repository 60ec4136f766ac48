/*
 * Receives a SysMsgList packet carrying many system messages; it only parses, so postMsg does
 * nothing and packageMsg returns null. parseMsg turns each SysMsg into a local Message with
 * parseSysMsg, acknowledges them all at once through a ResponseListTask, and then passes the list
 * to ProcessTask. In the background, that task stores every message and refreshes the single
 * type-20 history row with the newest type-20 message. If no type-23 history row exists, it
 * creates one from a type-21 message. When the task returns true, a history-update Bundle is
 * posted on EventBus.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsg;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsgList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * 系统消息列表
 */
public class SysMsgListTask implements Task {
	private int packageType;
	private List<Message> messages;
	private Context context;
	
	// 按创建时间倒序
	static Comparator<Message> comparator = new Comparator<Message>() {
		@Override
		public int compare(Message lhs, Message rhs) {
			long lhsTime = lhs.getCreateTime();
			long rhsTime = rhs.getCreateTime();
			return Long.compare(rhsTime, lhsTime);
		}
	};
	
	public SysMsgListTask(Context context){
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
			SysMsgList.Builder builder = SysMsgList.newBuilder(SysMsgList.parseFrom(data));
			packageType = builder.getType();
			
			List<SysMsg> sysMsgList = builder.getSysMsgList();
			
			// A new list is built for each packet, and the synchronized parseMsg stops two packets
			// on this instance from filling it at the same time.
			messages = new ArrayList<Message>();
			List<ResponseTask> respTask = new ArrayList<ResponseTask>();
			// An empty list sends no acknowledgements, stores nothing and posts no event.
			if( sysMsgList != null && sysMsgList.size()>0){
				for(SysMsg sysMsg:sysMsgList){
					Message m = parseSysMsg(sysMsg);
					if(m!=null){
						messages.add(m);
						// Each converted message gets its own acknowledgement with code 1 and
						// action 16, echoing the incoming type, cmid and msgid.
						ResponseTask r = new ResponseTask(context);
						r.setCode(1);
						r.setType(sysMsg.getType());
						r.setAction(16);
						r.setContent("msg recive success!");
						r.setCmsgId(sysMsg.getCmid());
						r.setMsgId(sysMsg.getMsgid());
						respTask.add(r);
					}
				}
				// The acknowledgements go out on the calling thread before storage starts, so they
				// do not wait for the database.
				responseMsg(respTask);
				new ProcessTask().execute(messages);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends nothing for a null or empty list; otherwise all responses travel together in one
	 * ResponseListTask packet.
	 */
	private void responseMsg(List<ResponseTask> respTask){
		if( respTask != null && respTask.size() !=0){
			ResponseListTask respListTask = new ResponseListTask(context);
			respListTask.setResponseTask(respTask);
			respListTask.postMsg();
		}
	}
	
	/**
	 * Copies the SysMsg fields into a new Message marked as received, unread (read time 0) and in
	 * state 1; the data bytes are decoded as UTF-8.
	 */
	public Message parseSysMsg(SysMsg sysMsg){
		int type =  sysMsg.getType();
		int isGroup = sysMsg.getIsGroup();
		String fromId = sysMsg.getFromID();
		String toId = sysMsg.getToID();
		String content = sysMsg.getData().toStringUtf8();
		long cmsgId = sysMsg.getCmid();
		String msgId = sysMsg.getMsgid();
		long sendTime = sysMsg.getSendTime();
		String fromName =sysMsg.getRealname();
		String meta =  sysMsg.getMetadata();
		// Metadata is read as a decimal long: "123" gives 123, while an empty or unparsable string
		// such as "12a" leaves 0.
		long metaData = 0; 
		if(!TextUtils.isEmpty(meta)){
        	try {
	        	metaData = Long.valueOf(meta); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        }
		String toName = sysMsg.getToRealName();
		String userType = sysMsg.getUsertype();
		
		Message message = new Message();
		
		message.setType(type);
		// Type-21 messages get the current time as their top time; other types keep the default.
		if(type == 21){
			message.setTopTime(System.currentTimeMillis());
		}
		message.setIsGroup(isGroup);
		message.setFromId(fromId);
		message.setFromName(fromName);
		message.setToId(toId);
		message.setToName(toName);
		message.setContent(content);
		message.setFromOrTo(Constant.MsgWay.RECEIVE);
		message.setMsgId(msgId);
		message.setCreateTime(sendTime);
		message.setReadTime(0L);
		message.setState(1);
		message.setMetaData(metaData);
		message.setUserType(userType);
		
		return message;
	}
	
	private class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(List<Message>... params) {
			// A false result makes onPostExecute post nothing.
			if( params==null || params.length==0){
				return false;
			}
			List<Message> messages = params[0];
			if( messages==null || messages.size() ==0 ){
				return false;
			}
			
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// All messages are written in one transaction, replacing any rows with the same key.
			messageDao.insertOrReplaceInTx(messages);
			
			List<Message> sm = new ArrayList<Message>();
			List<Message> am = new ArrayList<Message>(); 
			// Only types 20 and 21 feed the history table; messages of other types are stored
			// above and nothing more.
			for( Message m:messages ){
				int type = m.getType(); 
				if(type == 21) {
					am.add(m);
				}else if( type == 20 ){
					sm.add(m);
				}
			}
			
			HistoryDao historyDao = daoSession.getHistoryDao();
			//插入一条到历史表
			if(sm!=null && sm.size()>0){
				// After the descending sort, element 0 is the newest type-20 message, and a copy
				// of it becomes the history row.
				Collections.sort(sm, comparator);
				Message sHistory = sm.get(0).clone();
				
				QueryBuilder<Message> shistoryQb = historyDao.queryBuilder();
				shistoryQb.where(HistoryDao.Properties.Type.eq(20));
				// The history table is expected to hold at most one type-20 row. Reusing that
				// row's id makes the update overwrite it instead of adding another row.
				Message slist = shistoryQb.unique();
				if(slist == null){
					historyDao.insertOrReplace(sHistory);
				}else{
					sHistory.setId(slist.getId());
					historyDao.updateInTx(sHistory);
				}
			}
			
			QueryBuilder<Message> eQb = historyDao.queryBuilder();
			eQb.where(HistoryDao.Properties.Type.eq(23));
			List<Message> emList = eQb.list();
			// A type-23 row is created only when none exists; an existing one is left as it is,
			// whatever type-21 messages arrive.
			if(emList==null || emList.size()==0){
				if(am!=null && am.size()> 0){
					Message history = new Message();
					history.setMsgId(MessageIdHelper.getMe().getStringId());
					// Takes the first type-21 message in packet order, which is not sorted by
					// time.
					history.setContent(am.get(0).getContent());
					history.setFromOrTo(Constant.MsgWay.RECEIVE);
					history.setType(23);
					history.setIsGroup(0);
					history.setFromId("888888");
					history.setFromName("系统管理员");
					history.setToId("888888");
					history.setToName("精彩活动");
					// Takes the time of the type-21 message whose content it shows.
					history.setCreateTime(am.get(0).getCreateTime());
					history.setTopTime(0L);
					
					historyDao.insertOrReplaceInTx(history);
				}
			}
			
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Posts only after a successful run, so listeners of the history table are told to
			// reload once per non-empty packet.
			if(result!=null && result){
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
