/*
 * Chooses the Task that will parse an incoming packet, based on the packet type in its
 * NetMessageData header; each call returns a new task bound to the given context.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.filter.NetMessageData;

public class TaskFactory {
	
	/**
	 * Unknown types return null, so callers must check the result before calling parseMsg. The
	 * method is synchronized on the class.
	 */
	public static synchronized Task parseFrom(Context context,NetMessageData netData){
		Task task = null;
		switch (netData.getType()){
			// Four types, including 6, which ResponseTask uses for its own packets, are all parsed
			// as Response messages.
			case 1:
			case 2:
			case 6:
			case 127:
				task = new ResponseTask(context);
				break;
			case 3:
				task = new UserInfoTask(context);
				break;
				 
			case 4: 
				task = new UserMsgTask(context);
				break;
			case 14: 
				task = new UserMsgListTask(context);
				break;
			case 5: 
				task = new MsgGroupTask(context);
				break;
			case 11: 
				task = new MsgGroupRespTask(context);
				break;
			case 16: 
				task = new SysMsgTask(context);
				break;
			case 18: 
				task = new SysMsgListTask(context);
				break;
			case 15: 
				task = new ReplyMsgTask(context);
				break;
			case 17: 
				task = new ReplyMsgListTask(context);
				break;
			case 99: 
				task = new AlertMsgTask(context);
				break;
			
			case 91: 
				task = new WorkMsgTask(context);
				break;
			case 92: 
				task = new WorkMsgListTask(context);
				break;
			case 8: 
				task = new LikeFriendsTask(context);
				break;
		}
		
		return task;
	}

}
