/*
 * Builds, sends and receives protobuf Response acknowledgements. For sending, the fields are set
 * through the setters. responseBuilder then copies them into a Response, packageMsg wraps its
 * bytes as a type-6 NetMessageData, and postMsg hands that to the IMConnectorManager singleton.
 * For receiving, parseMsg copies a parsed Response into the same fields and starts ProcessTask,
 * which reads those fields of the enclosing instance when it runs. For response type 4 it moves
 * the matching stored message to state 2 or 1 and posts an update Bundle on EventBus; for types 5
 * and 11 it posts a group Bundle.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * 应答消息类
 */
public class ResponseTask implements Task{

	/**应答代码*/
	private int code;
	/**消息类型*/
	private int type;
	/**返回信息*/
	private String content;
	/**时间戳*/
	private long time;
	/**客户端消息唯一标识符*/
	private long cmsgId;
	/**为消息赋予一个唯一的id*/
	private String msgId;
	/**应答消息的操作码*/
	private int action;
	
	private Context context;
	
	/**
	 * TaskFactory and the tasks that acknowledge messages use this constructor; every other field
	 * starts at 0 or null until it is set.
	 */
	public ResponseTask(Context context){
		this.context = context;
	}
	
	/**
	 * Leaves context null and keeps cmsgId, msgId and action at their defaults until their setters
	 * are called.
	 */
	public ResponseTask(int code, int type, String content){
		this.code = code;
		this.type = type;
		this.content = content;
	}
	
	/**
	 * 本应答的Response消息；ResponseListTask把多个这样的消息放进一个ResponseList。
	 */
	Message.Response.Builder responseBuilder() {
		Message.Response.Builder builder = Message.Response.newBuilder();
		builder.setCode(code);
		builder.setType(type);
		// Protobuf setters do not take null, so a null content leaves msg unset and the receiver
		// sees its default value.
		if(content != null)
			builder.setMsg(content);
		builder.setCmid(cmsgId);
		builder.setMsgid(msgId); //设置消息id
		builder.setAction(action);
		return builder;
	}

	@Override
	public NetMessageData packageMsg() {
		byte[] UserMsg = responseBuilder().build().toByteArray();
		
		// The header length is the payload byte count. The packet type is fixed at 6, which is one
		// of the types TaskFactory routes back to ResponseTask.
		NetMessageData msgData = new NetMessageData(UserMsg.length, (byte) 6, UserMsg);
		return msgData;
	}

	@Override
	public void postMsg() {
		NetMessageData msgData = packageMsg();
		IMConnectorManager.getInstance().send(msgData);
	}
	
	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			// Fields missing from the data come back as protobuf defaults, 0 or an empty string.
			// If parsing throws, no field changes and no ProcessTask starts.
			Message.Response.Builder builder = Message.Response.newBuilder(Message.Response.parseFrom(data));
			code = builder.getCode();
			type = builder.getType();
			content = builder.getMsg();
			time = builder.getTime();
			cmsgId = builder.getCmid();
			action = builder.getAction();
			msgId = builder.getMsgid();
			
			// Started only after every field is assigned, because the background work reads them.
			new ProcessTask().execute( );
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	private class ProcessTask extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Types other than 4, 5 and 11 do nothing and still return true.
			switch(type){
			case 4:
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
				// Matches the acknowledged client id cmsgId against the MsgId column; only the
				// first match is handled.
				mQb.where(MessageDao.Properties.MsgId.eq(cmsgId));
				List<net.cylalix.app.eyu.db.Message> mList = mQb.list();
				if( mList != null && mList.size()>0){
					net.cylalix.app.eyu.db.Message m = mList.get(0);
					int state = m.getState();
					
					// Code 0 sets state 2 and code 1 sets state 1; any other code changes nothing.
					// The state check skips the write and the event when a repeated
					// acknowledgement finds the state already set.
					if(code == 0){
						if(state != 2){
							m.setState(2);
							messageDao.insertOrReplaceInTx(m);
							//发送Eventbus消息 更新UI
							Bundle bundle = new Bundle();
							bundle.putInt("packageType", type);
							bundle.putInt("action", action);
							bundle.putInt("state", 2);
							bundle.putString("operate", "update");
							bundle.putString("table", "message");
							bundle.putSerializable("message", m);
							bundle.putString("content", content);
							EventBus.getDefault().post(bundle);
						}
					}else if(code == 1){
						if(state != 1){
							m.setState(1);
							messageDao.insertOrReplaceInTx(m);
							//发送Eventbus消息 更新UI
							Bundle bundle = new Bundle();
							bundle.putInt("packageType", type);
							bundle.putInt("action", action);
							bundle.putInt("state", 1);
							bundle.putString("operate", "update");
							bundle.putString("table", "message");
							bundle.putSerializable("message", m);
							bundle.putString("content", content);
							EventBus.getDefault().post(bundle);
						}
					}
				}
				
				break;
			case 5:
			case 11:
				// groupId is always sent empty from here; listeners get the code and action of the
				// response.
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
				bundle.putInt("action", action);
				bundle.putInt("code", code);
				bundle.putString("groupId", "");
				bundle.putString("content", content);
				EventBus.getDefault().post(bundle);
				
				break;
			}
			
			return true;
		}
	
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCmsgId() {
		return cmsgId;
	}

	public void setCmsgId(long cmsgId) {
		this.cmsgId = cmsgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
