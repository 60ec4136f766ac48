package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;
import standin.Store.Group;
import standin.Store.User;

/**
 * Stand-in for the app's IM server (socket 20022, frames of im/filter/ClientMessageCodecFactory
 * with the protobuf bodies of message.proto) and push server (socket 20023, "1"+JSON auth, "2"
 * heartbeat, JSON messages). Chat and homework messages are kept for each receiver until the receiver
 * acknowledges them, and sent again with the offline messages on the next login.
 */
final class Im {

	private final Store store;
	/** personid -> IM session after a Login frame */
	private final Map<String, IoSession> online = new ConcurrentHashMap<String, IoSession>();
	/** personid -> push session after auth */
	private final Map<String, IoSession> pushOnline = new ConcurrentHashMap<String, IoSession>();
	/** personid -> the last Login frame of that user */
	final Map<String, Message.Login> logins = new ConcurrentHashMap<String, Message.Login>();

	Im(Store store) {
		this.store = store;
	}

	final IoHandlerAdapter imHandler = new IoHandlerAdapter() {
		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			synchronized (store) {
				frame(session, (NetMessageData) message);
			}
		}

		@Override
		public void sessionClosed(IoSession session) {
			Object me = session.getAttribute("personid");
			if (me != null) {
				online.remove(me, session);
			}
		}
	};

	final IoHandlerAdapter pushHandler = new IoHandlerAdapter() {
		@Override
		public void messageReceived(IoSession session, Object message) {
			String text = new String((byte[]) message, StandardCharsets.UTF_8);
			if (text.startsWith("1")) {
				JsonObject auth = JsonParser.parseString(text.substring(1)).getAsJsonObject();
				User u;
				synchronized (store) {
					u = store.byPersonid(auth.has("personid") ? auth.get("personid").getAsString() : "");
				}
				// the app sends no usable password ("pass" is the text of a byte array): the account
				// (or its phone) must match the personid
				boolean ok = u != null && auth.has("pass") && auth.has("username")
						&& u.is(auth.get("username").getAsString());
				if (ok) {
					session.setAttribute("personid", u.personid);
					pushOnline.put(u.personid, session);
				}
				write(session, "{\"retCode\":\"" + (ok ? "0" : "1") + "\"}");
			} else if (text.equals("2")) {
				write(session, "{\"type\":-2}");
			}
		}

		@Override
		public void sessionClosed(IoSession session) {
			Object me = session.getAttribute("personid");
			if (me != null) {
				pushOnline.remove(me, session);
			}
		}
	};

	boolean isOnline(String personid) {
		return online.containsKey(personid);
	}

	/** Sends a JSON text on the push socket of a user; false when the user has none. */
	boolean push(String personid, String json) {
		IoSession s = pushOnline.get(personid);
		if (s != null) {
			write(s, json);
		}
		return s != null;
	}

	/** Sends one IM frame to a user; false when the user is not logged in. */
	boolean send(String personid, int type, byte[] body) {
		IoSession s = online.get(personid);
		if (s != null) {
			s.write(new NetMessageData(body.length, (byte) type, body));
		}
		return s != null;
	}

	/** A chat message or notice to one person (type 4), acknowledged with action 4. */
	void deliver(String personid, Message.UserMsg msg) {
		deliver(store.pending, personid, msg.getMsgid(), 4, msg);
	}

	/** A homework message to one person (type 91), acknowledged with action 91. */
	void deliverWork(String personid, Message.WorkMsg msg) {
		deliver(store.workPending, personid, msg.getMsgid(), 91, msg);
	}

	/**
	 * A message kept in the person's box until acknowledged, and sent when the person is online; the
	 * request for offline messages of that connection then leaves it out.
	 */
	private <M extends MessageLite> void deliver(Map<String, Map<String, M>> boxes, String personid, String msgid, int type, M msg) {
		boxes.computeIfAbsent(personid, k -> new LinkedHashMap<String, M>()).put(msgid, msg);
		IoSession s = online.get(personid);
		if (s != null) {
			live(s).add(msgid);
		}
		send(personid, type, msg.toByteArray());
	}

	/** What a person's box keeps that was not sent to this connection as it came. */
	private static <M> List<M> offline(IoSession session, Map<String, M> box) {
		List<M> left = new ArrayList<M>();
		for (Map.Entry<String, M> e : box.entrySet()) {
			if (!live(session).contains(e.getKey())) {
				left.add(e.getValue());
			}
		}
		return left;
	}

	/** The msgids sent to a connection as they came. */
	@SuppressWarnings("unchecked")
	private static Set<String> live(IoSession s) {
		Set<String> ids = (Set<String>) s.getAttribute("live");
		if (ids == null) {
			ids = new HashSet<String>();
			s.setAttribute("live", ids);
		}
		return ids;
	}

	private static void write(IoSession session, String json) {
		session.write(json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(IoSession session, int type, MessageLite body) {
		byte[] b = body.toByteArray();
		session.write(new NetMessageData(b.length, (byte) type, b));
	}

	private static Message.Response response(int code, int type, String msg) {
		return Message.Response.newBuilder().setCode(code).setType(type).setMsg(msg)
				.setTime(System.currentTimeMillis()).build();
	}

	private void frame(IoSession session, NetMessageData in) throws InvalidProtocolBufferException {
		byte[] body = in.getData();
		String me = (String) session.getAttribute("personid");
		switch (in.getType()) {
		case 2:
			login(session, Message.Login.parseFrom(body));
			return;
		case 127:
			send(session, 127, response(1, 127, "heartbeat"));
			return;
		}
		if (me == null) {
			// the app queues what it sends while it connects, and sends its Login frame last:
			// what came before the login is handled once the connection has logged in
			@SuppressWarnings("unchecked")
			List<NetMessageData> early = (List<NetMessageData>) session.getAttribute("early");
			if (early == null) {
				early = new ArrayList<NetMessageData>();
				session.setAttribute("early", early);
			}
			early.add(in);
			return;
		}
		switch (in.getType()) {
		case 125:
			List<Message.UserMsg> box = offline(session, store.pending.getOrDefault(me, Map.of()));
			if (!box.isEmpty()) {
				send(session, 14, Message.UserMsgList.newBuilder().setAction(125).setType(0)
						.addAllUserMsg(box).build());
			}
			List<Message.WorkMsg> work = offline(session, store.workPending.getOrDefault(me, Map.of()));
			if (!work.isEmpty()) {
				send(session, 92, Message.WorkMsgList.newBuilder().addAllWorkMsg(work).build());
			}
			break;
		case 4:
			userMsg(session, me, Message.UserMsg.parseFrom(body));
			break;
		case 6:
			ack(me, Message.Response.parseFrom(body));
			break;
		case 19:
			for (Message.Response r : Message.ResponseList.parseFrom(body).getResponseList()) {
				ack(me, r);
			}
			break;
		case 5:
			group(session, me, Message.MsgGroupRequest.parseFrom(body));
			break;
		default:
			break;
		}
	}

	/** Login (type 2): the account (or its phone) must match the personid; answered by a Response of type 2, code 1 with the server time. */
	private void login(IoSession session, Message.Login login) {
		User u = store.byPersonid(login.getPersonid());
		if (u == null || !u.is(login.getUsername())) {
			send(session, 2, response(0, 2, "login failed"));
			return;
		}
		session.setAttribute("personid", u.personid);
		logins.put(u.personid, login);
		send(session, 2, response(1, 2, "login success"));
		// online only now, so that nothing sent to the user overtakes the login's answer
		online.put(u.personid, session);
		@SuppressWarnings("unchecked")
		List<NetMessageData> early = (List<NetMessageData>) session.removeAttribute("early");
		if (early != null) {
			for (NetMessageData in : early) {
				try {
					frame(session, in);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A chat message (type 4) to a person or a group: stamped with a msgid and the send time, kept
	 * for each receiver and sent to those online; the sender gets a Response of type 4 with its
	 * cmid, code 1 (accepted) or 0 (unknown receiver or not a member of the group).
	 */
	private void userMsg(IoSession session, String me, Message.UserMsg msg) {
		Message.UserMsg out = msg.toBuilder().setMsgid(store.nextId())
				.setSendTime(System.currentTimeMillis()).build();
		List<String> to = new ArrayList<String>();
		boolean ok;
		if (msg.getIsGroup() == 1) {
			Group g = store.groups.get(msg.getToID());
			ok = g != null && g.members.contains(me);
			if (ok) {
				to.addAll(g.members);
				to.remove(me);
			}
		} else {
			ok = store.byPersonid(msg.getToID()) != null;
			if (ok) {
				to.add(msg.getToID());
			}
		}
		for (String p : to) {
			deliver(p, out);
		}
		send(session, 6, response(ok ? 1 : 0, 4, ok ? "send success" : "no receiver").toBuilder()
				.setAction(4).setCmid(msg.getCmid()).setMsgid(out.getMsgid()).build());
	}

	/** A receipt (action 4, or 91 for a homework message) drops the message from the receiver's box. */
	private void ack(String me, Message.Response r) {
		Map<String, ?> box = r.getAction() == 4 ? store.pending.get(me) : r.getAction() == 91 ? store.workPending.get(me) : null;
		if (box != null) {
			box.remove(r.getMsgid());
		}
	}

	/**
	 * Group requests (type 5), answered by MsgGroupResponse frames (type 11) with the same action:
	 * 1 list (to the asker), 2 create or add members (to all members, userPlus = the new ones),
	 * 3 quit (to the members and the one who left, userPlus = that one), 4 rename (to all),
	 * 6 dissolve, creator only (to all), 10 "often" flag (to the asker), 11 info (to the asker).
	 * A refused request gets a Response of type 11 with code 0.
	 */
	private void group(IoSession session, String me, Message.MsgGroupRequest req) {
		int action = req.getAction();
		Group g = store.groups.get(req.getGroupID());
		if (action == 1) {
			Message.MsgGroupResponse.Builder r = Message.MsgGroupResponse.newBuilder().setAction(1);
			for (Group each : store.groups.values()) {
				if (each.members.contains(me)) {
					r.addMsgGroup(msgGroup(each, me));
				}
			}
			send(session, 11, r.build());
			return;
		}
		if (action == 2) {
			List<String> plus = new ArrayList<String>();
			if (g == null || !g.members.contains(me)) {
				g = store.newGroup(store.nextId(), req.getGroupname(), false, me);
				g.members.add(me);
			}
			List<Message.GroupUser> adds = req.getPlusListCount() > 0 ? req.getPlusListList() : req.getMemberListList();
			for (Message.GroupUser u : adds) {
				if (store.byPersonid(u.getPersonid()) != null && g.members.add(u.getPersonid())) {
					plus.add(u.getPersonid());
				}
			}
			if (g.name.isEmpty()) {
				g.name = names(g);
			}
			toMembers(g, 2, plus, null);
			return;
		}
		if (g == null || !g.members.contains(me) || action == 6 && !me.equals(g.creator)
				|| action != 3 && action != 4 && action != 6 && action != 10 && action != 11) {
			send(session, 6, response(0, 11, "group request refused").toBuilder().setAction(action).build());
			return;
		}
		switch (action) {
		case 3:
			String gone = req.getDelUserName().isEmpty() ? me : req.getDelUserName();
			g.members.remove(gone);
			if (g.members.isEmpty()) {
				store.groups.remove(g.groupId);
			} else if (gone.equals(g.creator)) {
				g.creator = g.members.iterator().next();
			}
			toMembers(g, 3, List.of(gone), gone);
			break;
		case 4:
			g.name = req.getGroupname();
			toMembers(g, 4, List.of(), null);
			break;
		case 6:
			store.groups.remove(g.groupId);
			toMembers(g, 6, List.of(), null);
			break;
		case 10:
			g.often.put(me, req.getOften());
			send(session, 11, Message.MsgGroupResponse.newBuilder().setAction(10).addMsgGroup(msgGroup(g, me)).build());
			break;
		default:
			send(session, 11, Message.MsgGroupResponse.newBuilder().setAction(11).addMsgGroup(msgGroup(g, me)).build());
			break;
		}
	}

	/** Sends a MsgGroupResponse to every online member (and to one more person, e.g. who left). */
	private void toMembers(Group g, int action, List<String> plus, String extra) {
		List<String> to = new ArrayList<String>(g.members);
		if (extra != null) {
			to.add(extra);
		}
		for (String p : to) {
			IoSession s = online.get(p);
			if (s != null) {
				send(s, 11, Message.MsgGroupResponse.newBuilder().setAction(action)
						.addMsgGroup(msgGroup(g, p)).addAllUserPlus(plus).build());
			}
		}
	}

	private String names(Group g) {
		StringBuilder sb = new StringBuilder();
		for (String p : g.members) {
			sb.append(sb.length() > 0 ? "," : "").append(store.byPersonid(p).name);
		}
		return sb.toString();
	}

	/** A group as member "viewer" sees it (MsgGroupRespTask reads these fields). */
	private Message.MsgGroup msgGroup(Group g, String viewer) {
		User creator = store.byPersonid(g.creator);
		Message.MsgGroup.Builder b = Message.MsgGroup.newBuilder().setGroupID(g.groupId)
				.setCreatetime(g.createTime).setGroupname(g.name).setUsername(g.creator)
				.setRealname(creator.name).setOpen(g.open).setState("0")
				.setOften(g.often.getOrDefault(viewer, 0));
		for (String p : g.members) {
			User u = store.byPersonid(p);
			b.addUserList(p);
			b.addGroupUserList(Message.GroupUser.newBuilder().setUsername(u.account).setPersonid(p)
					.setRealname(u.name).setUsertype(u.usertype).setState("0"));
		}
		return b.build();
	}
}
