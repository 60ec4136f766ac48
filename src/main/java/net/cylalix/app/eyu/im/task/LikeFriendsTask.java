/*
 * Handles incoming package-type-8 frames only, so packageMsg returns null and postMsg does
 * nothing. parseMsg decodes the body, keeps each user's personid in server order, and posts one
 * Bundle on the default EventBus; subscribers pick it out by its "broadcast" value.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 喜欢的好友（包类型8），解析后以EventBus广播"net.cylalix.app.eyu.broadcast.LikeFriends"转发
 * 操作码和好友personId列表。
 */
public class LikeFriendsTask implements Task {
	private Context context;

	public LikeFriendsTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public void postMsg() {

	}

	@Override
	public void parseMsg(byte[] data) {
		try {
			Message.LikeFriends likeFriends = Message.LikeFriends.parseFrom(data);
			// A frame with no users is still posted, with an empty "friends" list.
			ArrayList<String> personIds = new ArrayList<String>();
			for (Message.UserInfo user : likeFriends.getUserInfoList()) {
				personIds.add(user.getPersonid());
			}
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.LikeFriends");
			bundle.putInt("action", likeFriends.getAction());
			bundle.putStringArrayList("friends", personIds);
			EventBus.getDefault().post(bundle);
		} catch (InvalidProtocolBufferException e) {
			// A body that fails to decode is logged and nothing is posted.
			e.printStackTrace();
		}
	}
}
