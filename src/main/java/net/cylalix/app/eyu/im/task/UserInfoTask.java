/*
 * Handles incoming package-type-3 frames only: it decodes the protobuf UserInfo and republishes
 * its username, personid, realname, usertype and photo as a Bundle on the default EventBus.
 * packageMsg returns null and postMsg does nothing.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 用户信息（包类型3），解析后以EventBus广播"net.cylalix.app.eyu.broadcast.UserInfo"转发。
 */
public class UserInfoTask implements Task {
	private Context context;

	public UserInfoTask(Context context) {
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
			Message.UserInfo userInfo = Message.UserInfo.parseFrom(data);
			// Subscribers pick this Bundle out by its "broadcast" value; the other keys carry the
			// user fields as strings.
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.UserInfo");
			bundle.putString("account", userInfo.getUsername());
			bundle.putString("personId", userInfo.getPersonid());
			bundle.putString("name", userInfo.getRealname());
			bundle.putString("userType", userInfo.getUsertype());
			bundle.putString("photo", userInfo.getPhoto());
			EventBus.getDefault().post(bundle);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
