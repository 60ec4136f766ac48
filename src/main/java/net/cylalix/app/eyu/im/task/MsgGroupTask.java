/*
 * Builds and sends a discussion-group request as a package-type-5 frame. The caller picks an
 * action through the constructor or setAction, sets the fields that action needs, and calls
 * postMsg, which packs a MsgGroupRequest and passes it to the IMConnectorManager singleton.
 * toGroupUser turns each Contact into a protobuf GroupUser, and incoming type-5 frames are
 * ignored.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 讨论组操作请求（包类型5），action取Constant.Group中的值：1 群列表、2 建群/加人、3 退群、
 * 4 改名、6 解散、10 常用群、11 群信息。服务端以MsgGroupResponse（包类型11）应答，
 * 由MsgGroupRespTask处理。
 */
public class MsgGroupTask implements Task {
	private Context context;
	private int action;
	private String groupId;
	private String groupname;
	/** 全部成员 */
	private List<Contact> memberList;
	/** 新加入的成员 */
	private List<Contact> plusList;
	private int often;
	/** 退出讨论组的用户personId */
	private String delUserName;

	public MsgGroupTask(Context context) {
		this.context = context;
	}

	public MsgGroupTask(Context context, int action) {
		this.context = context;
		this.action = action;
	}

	@Override
	public NetMessageData packageMsg() {
		Message.MsgGroupRequest.Builder builder = Message.MsgGroupRequest.newBuilder();
		// action is always written; with the one-argument constructor and no setAction call it
		// goes out as 0.
		builder.setAction(action);
		if (groupId != null)
			builder.setGroupID(groupId);
		if (groupname != null)
			builder.setGroupname(groupname);
		// Null lists are skipped; otherwise each contact is added in list order, and duplicates
		// are sent as they are.
		if (memberList != null) {
			for (Contact c : memberList) {
				builder.addMemberList(toGroupUser(c));
			}
		}
		if (plusList != null) {
			for (Contact c : plusList) {
				builder.addPlusList(toGroupUser(c));
			}
		}
		// often is always written and is 0 unless set.
		builder.setOften(often);
		if (delUserName != null)
			builder.setDelUserName(delUserName);
		byte[] bytes = builder.build().toByteArray();
		return new NetMessageData(bytes.length, (byte) 5, bytes);
	}

	/**
	 * Copies only the non-null contact fields, so a contact without an account, for example,
	 * yields a GroupUser with no username.
	 */
	private static Message.GroupUser toGroupUser(Contact c) {
		Message.GroupUser.Builder user = Message.GroupUser.newBuilder();
		if (c.getAccount() != null)
			user.setUsername(c.getAccount());
		if (c.getPersonId() != null)
			user.setPersonid(c.getPersonId());
		if (c.getName() != null)
			user.setRealname(c.getName());
		if (c.getUserType() != null)
			user.setUsertype(c.getUserType());
		return user.build();
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	/**
	 * 服务端下发的包类型5不处理：解析出的任务用完即弃，群数据的变化由MsgGroupResponse处理。
	 */
	@Override
	public void parseMsg(byte[] data) {
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setMemberList(List<Contact> memberList) {
		this.memberList = memberList;
	}

	public void setPlusList(List<Contact> plusList) {
		this.plusList = plusList;
	}

	public void setOften(int often) {
		this.often = often;
	}

	public void setDelUserName(String delUserName) {
		this.delUserName = delUserName;
	}
}
