/*
 * Converts chat messages between the local Message entity and the protobuf UserMsg sent over the
 * IM connection. Outgoing, packageMsg checks the stored Message, reads any voice, image or file
 * payload from disk, assigns a client message id and wraps the bytes in a frame of type 4, which
 * postMsg hands to the connector. Incoming, parseMsg decodes the bytes, writes media payloads to
 * local files, builds a received Message and passes it to ProcessTask. ProcessTask acknowledges
 * the message, stores it with its conversation summary row, then posts EventBus updates and may
 * play a tone. The cmsgId field is shared by both directions and is read by the acknowledgement
 * built after parsing.
 */
package net.cylalix.app.eyu.im.task;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.Subnumber;
import net.cylalix.app.eyu.db.SubnumberDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class UserMsgTask implements Task {
	private Context context;
	/**
	 * Logged-in user, read at construction. parseMsg uses it only to remap type 19 for user type
	 * "2", and skips that remap when it is null.
	 */
	private JyUser jyUser;
	/**
	 * Outgoing message. packageMsg throws IllegalArgumentException when it is null, so sending
	 * needs one of the constructors that take a Message.
	 */
	private Message message;
	/**
	 * Client message id, where zero means not yet assigned. packageMsg generates one and keeps it
	 * here. parseMsg overwrites it with the incoming Cmid, which responseMsg then echoes back.
	 */
	private long cmsgId;

	public UserMsgTask(Context context, Message message) {
		super();
		this.context = context;
		this.message = message;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	/**
	 * A nonzero cmsgId passed here is used as given by packageMsg instead of generating a new one.
	 */
	public UserMsgTask(Context context, Message message, long cmsgId) {
		super();
		this.context = context;
		this.message = message;
		this.cmsgId = cmsgId;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	public UserMsgTask(Context context) {
		super();
		this.context = context;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public void postMsg() {
		// Packaging runs synchronously, so an IllegalArgumentException from packageMsg reaches the
		// caller before anything is sent.
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.eyu.im.protobuf.Message.UserMsg.Builder builder = net.cylalix.app.eyu.im.protobuf.Message.UserMsg.newBuilder();
		if (message == null) throw new IllegalArgumentException();
		int type = message.getType();
		int isGroup = message.getIsGroup();
		String fromId = message.getFromId();
		String fromName = message.getFromName();
		String toId = message.getToId();
		String toName = message.getToName();
		String content = message.getContent();
		long metaData = message.getMetaData();
		double latitude = message.getLatitude();
		double longitude = message.getLongitude();
		String photo = message.getPhoto();
		boolean isOpen = message.getIsOpen();

		// fromId, toId and content must all be non-empty. For media types, content is a local file
		// path rather than text.
		if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toId)
				|| TextUtils.isEmpty(content)) {
			throw new IllegalArgumentException();
		}

		builder.setType(type);
		builder.setIsGroup(isGroup);
		builder.setFromID(fromId);
		builder.setRealname(fromName);
		builder.setToID(toId);
		builder.setToRealName(toName);
		// toName fills both the recipient name and the group name, so one value serves both single
		// and group chats.
		builder.setGroupname(toName);
		builder.setPhoto(photo);
		builder.setIsopen(isOpen);
		// The preference key is built from the account, e.g. account "abc" reads
		// "abc_platformCode", with empty string as the default.
		builder.setPlatformcode(EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		// The generated id is written back to the field, so the builder's Cmid and the frame's
		// cmsgId carry the same value.
		if (cmsgId == 0) {
			cmsgId = MessageIdHelper.getMe().getLongId();
		}
		builder.setCmid(cmsgId);
		builder.setUsertype(EyuPreference.I().getUserType());

		// The type chooses how content is encoded. Text-like types send content as UTF-8 bytes,
		// and types outside every listed case send no data.
		switch (type) {
		case 0:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 17:
		case 18:
		case 19:
			builder.setData(ByteString.copyFromUtf8(content));
			break;
		case 1:
			// Type 1: content is the path of the audio file. The whole file is read into one array
			// sized from getFileSize, and metaData travels as a decimal string.
			LocalFileControl readioFile = LocalFileControl.getInstance(EyuApplication.I);
			readioFile.startControl(content);
			int readioSize = (int) readioFile.getFileSize();
			byte[] readio = new byte[readioSize];
			readioFile.read(0, readio, readioSize);
			readioFile.closeControl();

			builder.setMetadata(String.valueOf(metaData));
			builder.setData(ByteString.copyFrom(readio));
			break;
		// Types 2 and 4 are sent the same way: the file at content is read whole and metaData is
		// sent as a string.
		case 2:
		case 4:
			LocalFileControl imgFile = LocalFileControl.getInstance(EyuApplication.I);
			imgFile.startControl(content);
			builder.setMetadata(String.valueOf(metaData));
			int imgSize = (int) imgFile.getFileSize();
			byte[] img = new byte[imgSize];
			imgFile.read(0, img, imgSize);
			imgFile.closeControl();

			builder.setData(ByteString.copyFrom(img));
			break;
		// Coordinates are appended as text. For example, content "Park" with latitude 30.5 and
		// longitude 114.3 gives "Park[E: 30.5 , N: 114.3]", which parseMsg splits back apart.
		case 3:
			builder.setData(ByteString.copyFromUtf8(content + "[E: " + latitude + " , N: " + longitude + "]"));
			break;
		default:
			break;
		}
		byte[] userMsgBytes = builder.build().toByteArray();
		// The length is the payload byte count and type byte 4 marks a user message. The id is
		// also set on the frame itself.
		NetMessageData netData = new NetMessageData(userMsgBytes.length, (byte) 4, userMsgBytes);
		netData.setCmsgId(cmsgId);
		return netData;
	}

	/**
	 * Synchronized on this task, so two parses on the same instance cannot interleave their writes
	 * to cmsgId.
	 */
	@Override
	public synchronized void parseMsg(byte[] data) {
		net.cylalix.app.eyu.im.protobuf.Message.UserMsg.Builder builder;
		try {
			// Only protobuf and number-format failures are caught below. The
			// IllegalArgumentException thrown for missing group ids, a missing location marker or
			// a file path outside its folder propagates to the caller.
			builder = net.cylalix.app.eyu.im.protobuf.Message.UserMsg.newBuilder(net.cylalix.app.eyu.im.protobuf.Message.UserMsg.parseFrom(data));
			String msgId = builder.getMsgid();
			String fromId = builder.getFromID();
			String fromName = builder.getRealname();
			String toId = builder.getToID();
			String toName = builder.getToRealName();
			String userType = builder.getUsertype();
			String photo = builder.getPhoto();
			boolean isOpen = builder.getIsopen();
			int isGroup = builder.getIsGroup();
			int type = builder.getType();
			// For user type "2", type 19 is handled as type 8 from here on: in content decoding,
			// in the acknowledgement and in history grouping.
			if (type == 19 && jyUser!=null && jyUser.getUsertype().equals("2")) {
				type = 8;
			}
			long createTime = builder.getSendTime();
			cmsgId = builder.getCmid();
			String metaData = builder.getMetadata();
			// Metadata is a numeric string. If it is empty or cannot be parsed, meta stays 0 and
			// the failure is only logged.
			long meta = 0;
			if (!TextUtils.isEmpty(metaData)) {
				try {
					meta = Long.valueOf(metaData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (isGroup == 1 && (toId == null || fromId == null)) throw new IllegalArgumentException();
			String content;

			double latitude = 0.0;
			double longitude = 0.0;
			// subType defaults to the type number as a string, e.g. "5". Only types 11, 12 and 38
			// replace it with the server category.
			String subType = type + "";
			String subTypeName = "";
			String subTypeImage= "";
			boolean isLock = false;
			switch (type) {
			case 0:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 17:
			case 18:
			case 19:
				content = builder.getData().toStringUtf8();
				break;
			// Incoming audio is saved under the audio directory as the current millis plus ".pcm",
			// and content holds that path.
			case 1:
				byte[] readio = builder.getData().toByteArray();
				Log.d("recive readio data length: " + readio.length);
				LocalFileControl readioFile = LocalFileControl.getInstance(EyuApplication.I);
				String saveReadioPath = readioFile.getAudioPath() + File.separator + System.currentTimeMillis() + ".pcm";
				readioFile.startControl(saveReadioPath);
				readioFile.append(readio, 0, readio.length);
				readioFile.closeControl();
				content = saveReadioPath;
				break;
			case 2:
				byte[] img = builder.getData().toByteArray();
				LocalFileControl imgFile = LocalFileControl.getInstance(EyuApplication.I);
				String saveImgPath = imgFile.getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
				imgFile.startControl(saveImgPath);
				imgFile.append(img, 0, img.length);
				imgFile.closeControl();
				content = saveImgPath;
				break;
			// Reverses packageMsg's location encoding. "Park[E: 30.5 , N: 114.3]" gives content
			// "Park", latitude 30.5 and longitude 114.3, and the last substring drops the closing
			// bracket. A missing "[E: " throws IllegalArgumentException. A bad number throws
			// NumberFormatException, which is caught, so the message is dropped.
			case 3:
				String map = builder.getData().toStringUtf8();
				int index = map.indexOf("[E: ");
				if (index == -1) throw new IllegalArgumentException();
				int index1 = map.indexOf(" , N: ");
				content = map.substring(0, index);
				latitude = Double.parseDouble(map.substring(index + "[E: ".length(), index1));
				longitude = Double.parseDouble(map.substring(index1 + " , N: ".length(), map.length() - 1));
				break;
			// The file name comes from metadata. isInsideFolder must accept the joined path before
			// anything is written, so a name such as "../x" that resolves outside the files
			// directory throws instead.
			case 4:
				byte[] file = builder.getData().toByteArray();
				LocalFileControl svfile = LocalFileControl.getInstance(EyuApplication.I);
				String saveFileDir = svfile.getFilePath();
				String savefilePath = saveFileDir + File.separator + builder.getMetadata();
				if (!isInsideFolder(saveFileDir, savefilePath)) throw new IllegalArgumentException();
				svfile.startControl(savefilePath);
				svfile.append(file, 0, file.length);
				svfile.closeControl();
				content = savefilePath;
				break;
			case 11:
			case 12:
				content = builder.getData().toStringUtf8();
				subType = builder.getCategory();
				subTypeName = builder.getCategoryname();
				subTypeImage = builder.getPicurl();
				// Any nonzero lock value counts as locked. ProcessTask's choice of history row
				// depends on this flag.
				if (builder.getLock() == 0) {
					isLock = false;
				}else {
					isLock = true;
				}
				break;
			case 38:
				content = builder.getData().toStringUtf8();
				subType = builder.getCategory();
				subTypeName = builder.getCategoryname();
				subTypeImage = builder.getPicurl();
				break;
			default:
				content = builder.getData().toStringUtf8();
				break;
			}

			Message message = new Message();
			message.setMsgId(msgId);
			// In a single chat addressed to the local person, sender and recipient are swapped.
			// fromId then names the local user and toId the peer, while group messages keep toId
			// as the group.
			if (isGroup == 0) {
				String localId = EyuPreference.I().getPersonId();
				if (toId.equals(localId)) {
					message.setFromId(toId);
					message.setFromName(toName);
					message.setToId(fromId);
					message.setToName(fromName);
				}
			} else {
				message.setFromId(fromId);
				message.setFromName(fromName);
				message.setToId(toId);
				message.setToName(toName);
			}
			message.setUserType(userType);
			message.setType(type);
			message.setIsGroup(isGroup);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setState(1);
			message.setPhoto(photo);
			message.setIsOpen(isOpen);
			message.setReadTime(0L);
			// The message is marked read at once if its conversation is currently open. For groups
			// this compares toId, the group; for single chats it compares the packet's fromId.
			String chatId = EyuApplication.I.getChatingId();
			if (!TextUtils.isEmpty(chatId)) {
				if (isGroup == 1) {
					if (chatId.equals(toId)) {
						message.setReadTime(System.currentTimeMillis());
					}
				} else {
					if (chatId.equals(fromId)) {
						message.setReadTime(System.currentTimeMillis());
					}
				}
			}
			message.setMetaData(meta);
			message.setLatitude(latitude);
			message.setLongitude(longitude);
			message.setSubType(subType);
			message.setSubTypeName(subTypeName);
			message.setSubTypeImage(subTypeImage);
			message.setIsLock(isLock);

			// Storage, acknowledgement and notification all continue in ProcessTask.
			new ProcessTask().execute(new Message[] { message });
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acknowledges receipt with action 4 and code 1, echoing the server msgId and the current
	 * cmsgId field. For type 8 the message content is echoed instead of the fixed text, and a null
	 * message sends nothing.
	 */
	@SuppressWarnings("deprecation")
	private void responseMsg(Message message) {
		if (message != null) {
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(message.getType());
			if (message.getType() == 8) {
				resp.setContent(message.getContent());
			}else {
				resp.setContent("user msg recive success!");
			}
			resp.setAction(4);
			resp.setCmsgId(cmsgId);
			resp.setMsgId(message.getMsgId());
			resp.postMsg();
		}
	}

	/**
	 * Resolves both paths canonically, then checks the prefix with a trailing separator. Base
	 * "/data/files" with path "/data/files/../x" resolves to "/data/x" and returns false. The
	 * separator also stops "/data/files2/a" from matching, and an IOException returns false.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Arrays.binarySearch needs sorted input, so this list and the two below must stay in
	 * ascending order when types are added.
	 */
	private boolean isChatMsg(int type) {
		int[] chatType = { 0, 1, 2, 17, 18, 254 };
		if (Arrays.binarySearch(chatType, type) >= 0) {
			return true;
		}
		return false;
	}

	private boolean isNotiCenterMsg(int type) {
		int[] notiType = { 7, 8, 9 };
		if (Arrays.binarySearch(notiType, type) >= 0) {
			return true;
		}
		return false;
	}

	private boolean isTeachMsg(int type) {
		int[] teachType = { 11, 12 };
		if (Arrays.binarySearch(teachType, type) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when the app's process is neither foreground nor visible, or the keyguard restricts
	 * input. The first process whose name starts with the app name decides. A process marked
	 * BACKGROUND whose own activity is on top counts as not in background, and no matching process
	 * gives false.
	 */
	@SuppressWarnings("deprecation")
	private boolean isBackgroundRunning() {
		String processName = "net.cylalix.app.eyu";
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (activityManager == null) return false;
		for (RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.processName.startsWith(processName)) {
				boolean isBackground = (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE);
				boolean isSleeping = keyguardManager.inKeyguardRestrictedInputMode(); 
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND && isRunningForeground()) return false; 
				return (isBackground || isSleeping);
			}
		}
		return false;
	}

	/**
	 * Compares the package name with the class name of the top activity of the most recent task,
	 * and is true when that class name starts with the package.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		boolean isRunningForeground = false;
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			isRunningForeground = true;
		} else {
			System.out.println("---> isRunningBackGround");
		}
		return isRunningForeground;
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the top task is requested. A null or empty list leaves the result null, which
		// isRunningForeground treats as not foreground.
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	/**
	 * isTip and notify start true and may be cleared in doInBackground. onPostExecute reads them
	 * together with the stored message.
	 */
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		boolean isTip = true;
		boolean notify = true;
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) return false;
			message = params[0];
			// The acknowledgement is sent before the group preference check, so group messages
			// that are then discarded are still confirmed.
			responseMsg(message);

			int isGroup = message.getIsGroup();
			if (isGroup == 1) {
				boolean isReceiveGroupMsgALlow = EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true);
				if (!isReceiveGroupMsgALlow) {
					return false;
				}
			}

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// The full message row is stored first. The history table keeps one summary row per
			// conversation, built from a clone so the type change below leaves the stored message
			// untouched.
			messageDao.insertOrReplaceInTx(message);

			Message history = message.clone();
			SubnumberDao subnumberDao = daoSession.getSubnumberDao();
			QueryBuilder<Subnumber> sqb = subnumberDao.queryBuilder();
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> qb = historyDao.queryBuilder();

			int type = history.getType();
			String subType = history.getSubType();
			String fromId = history.getFromId();
			String toId = history.getToId();
			// Picks the history row this message updates. Notices of types 7, 8 and 9 share one
			// row stored as type 16, chat types are keyed by toId, locked teaching messages by
			// type and subType, and all others by type.
			if (isNotiCenterMsg(type)) {
				type = 16;
				history.setType(type);
				qb.where(HistoryDao.Properties.Type.eq(type));
			} else if (isChatMsg(type)) {
				qb.where(HistoryDao.Properties.ToId.eq(toId));
			} else if (isTeachMsg(type)) {
				if (history.getIsLock()) {
					qb.where(qb.and(HistoryDao.Properties.Type.eq(type), HistoryDao.Properties.SubType.eq(subType)));
				} else {
					// Unlocked teaching messages get no row of their own. Parents share one type
					// 24 summary, and teachers and educators one type 25 summary; it is created
					// with fixed ids and names if missing, otherwise refreshed with the latest
					// content and time. A Subnumber row is also upserted for the subType, and
					// other user types store nothing here.
					String userType = EyuPreference.I().getUserType();
					if (userType.equals(UserType.PARENT.toString())) {
						qb.where(HistoryDao.Properties.Type.eq(24));
						Message subMsg = qb.unique();
						if (subMsg == null) {
							Message shistory = new Message();
							shistory.setMsgId(MessageIdHelper.getMe().getStringId());
							shistory.setContent(history.getContent());
							shistory.setFromOrTo(Constant.MsgWay.RECEIVE);
							shistory.setType(24);
							shistory.setIsGroup(0);
							shistory.setFromId("888888");
							shistory.setFromName("系统管理员");
							shistory.setToId("888888");
							shistory.setToName("订阅号");
							shistory.setCreateTime(System.currentTimeMillis());
							shistory.setTopTime(0L);
							historyDao.insertOrReplaceInTx(shistory);
						} else {
							subMsg.setCreateTime(history.getCreateTime());
							subMsg.setContent(history.getContent());
							historyDao.update(subMsg);
						}

						Subnumber mySb = new Subnumber();
						mySb.setSubType(history.getSubType());
						mySb.setSubTypeName(history.getSubTypeName());
						mySb.setSubTitle(history.getContent());
						mySb.setPhoto(history.getSubTypeImage());
						mySb.setCreateTime(history.getCreateTime());
						subnumberDao.insertOrReplace(mySb);
					} else if (userType.equals(UserType.TEACHER.toString()) || userType.equals(UserType.EDUCATOR.toString())) {
						qb.where(HistoryDao.Properties.Type.eq(25));
						Message subMsg = qb.unique();
						if (subMsg == null) {
							Message shistory = new Message();
							shistory.setMsgId(MessageIdHelper.getMe().getStringId());
							shistory.setContent(history.getContent());
							shistory.setFromOrTo(Constant.MsgWay.RECEIVE);
							shistory.setType(25);
							shistory.setIsGroup(0);
							shistory.setFromId("888888");
							shistory.setFromName("系统管理员");
							shistory.setToId("888888");
							shistory.setToName("订阅号");
							shistory.setCreateTime(System.currentTimeMillis());
							shistory.setTopTime(0L);
							historyDao.insertOrReplaceInTx(shistory);
						} else {
							subMsg.setCreateTime(history.getCreateTime());
							subMsg.setContent(history.getContent());
							historyDao.update(subMsg);
						}

						Subnumber mySb = new Subnumber();
						mySb.setSubType(history.getSubType());
						mySb.setSubTypeName(history.getSubTypeName());
						mySb.setSubTitle(history.getContent());
						mySb.setPhoto(history.getSubTypeImage());
						mySb.setCreateTime(history.getCreateTime());
						subnumberDao.insertOrReplace(mySb);
					}
				}
			} else {
				qb.where(HistoryDao.Properties.Type.eq(type));
			}

			// Every path except unlocked teaching upserts here. An existing row lends its id, so
			// updateInTx replaces it in place. Type 16 is not a teaching type, so notices also
			// reach this step.
			if (!isTeachMsg(type) || (isTeachMsg(type) && history.getIsLock())) {
				Message userMsg = qb.unique();
				if (userMsg == null) {
					historyDao.insertOrReplaceInTx(history);
				} else {
					history.setId(userMsg.getId());
					historyDao.updateInTx(history);
				}
			}

			// notify becomes false when the open chat equals toId, so the tone flag below then
			// depends only on the background check.
			String chatId = EyuApplication.I.getChatingId();
			if (!TextUtils.isEmpty(chatId)) {
				notify = !chatId.equals(toId);
			}

			// A group whose stored state is non-empty and not "0" gets no tone at all.
			if (isGroup == 1) {
				GroupDao groupDao = daoSession.getGroupDao();
				QueryBuilder<Group> groupQb = groupDao.queryBuilder();
				groupQb.where(GroupDao.Properties.GroupId.eq(toId));
				Group g = groupQb.unique();
				if (g != null) {
					String state = g.getState();
					if (!TextUtils.isEmpty(state) && !state.equals("0")) {
						isTip = false;
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Posts table-change Bundles for the message and history tables on EventBus. It then
			// plays the tone if isTip is set, with the flag true when the chat is not open or the
			// app is in background.
			if (result != null && result) {
				Bundle msgBundle = new Bundle();
				msgBundle.putString("operate", "insertOrReplace");
				msgBundle.putString("table", "message");
				EventBus.getDefault().post(msgBundle);

				Bundle hisBundle = new Bundle();
				hisBundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				android.util.Log.i("aaa","usermsgtask..." + message.toString() + isTip +"    "+notify+"     "+isBackgroundRunning());
				ToneManager toneManager = ToneManager.getInstance(context);
				if (isTip) toneManager.playNotification(message,(notify || isBackgroundRunning()));
			}
		}
	}
}
