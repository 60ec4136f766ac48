/*
 * Decodes a group response from the IM server into local group and user entities, writes any group
 * photo under the group photo folder, and then hands off to a background task. The background task
 * applies a change to the local group, user, message and history tables according to the
 * response's action code. parseMsg clears and refills the shared lists under the object lock,
 * builds each group fully, and only then swaps in the finished group list. It creates ProcessTask
 * last, so the task's field snapshot matches this response. Each branch reports what it changed by
 * posting an Android Bundle on the default EventBus; most of these carry a "broadcast" key.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.StringFunction;

/**
 * Only parseMsg does any work; packageMsg and postMsg have empty bodies, so this task handles
 * incoming data and sends nothing.
 */
public class MsgGroupRespTask implements Task {

	private Context context;
	/**
	 * Action code of the most recently parsed response; ProcessTask reads it once, when it is
	 * created.
	 */
	private int action;
	/**
	 * Groups from the last response, in response order; every single-group branch acts on index 0
	 * only.
	 */
	private List<Group> groups = new ArrayList<Group>();
	/**
	 * Users from all groups of the last response, each row tagged with the id of the group it came
	 * from.
	 */
	private List<User> userList = new ArrayList<User>();
	/**
	 * Group ids in the same order as groups; the full-sync branch prunes against this list and the
	 * removal branch reads index 0.
	 */
	private List<String> groupIds = new ArrayList<String>();
	/**
	 * Ids from the response's user-plus list; the creator branch joins them into "plus", and the
	 * membership branch names the first one in its notice.
	 */
	private List<String> plusIds = new ArrayList<String>();

	public MsgGroupRespTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			// Parsing happens before any shared list is touched, so malformed data throws here and
			// leaves the previous response's state intact.
			Message.MsgGroupResponse.Builder builder = Message.MsgGroupResponse
					.newBuilder(Message.MsgGroupResponse.parseFrom(data));
			action = builder.getAction();

			int count = builder.getMsgGroupCount();
			// Built in a local list first; the groups field is replaced only after every entry has
			// been built.
			List<Group> groupList = new ArrayList<Group>();

			int plusCount = builder.getUserPlusCount();
			// Cleared on every response, so a response with no plus ids never reuses the ids from
			// an earlier one.
			plusIds.clear();
			if (plusCount > 0) {
				plusIds.addAll(builder.getUserPlusList());
			}

			groupIds.clear();
			userList.clear();
			for (int i = 0; i < count; i++) {
				Message.MsgGroup mg = builder.getMsgGroup(i);
				Group mge = new Group();
				String groupId = mg.getGroupID();
				// Added in the same loop as the group, which keeps groupIds.get(i) equal to the id
				// of groupList.get(i).
				groupIds.add(groupId);
				mge.setGroupId(groupId);
				mge.setCreateTime(mg.getCreatetime());
				mge.setGroupName(mg.getGroupname());
				mge.setCreaterId(mg.getUsername());
				mge.setCreaterName(mg.getRealname());
				List<Message.GroupUser> list = mg.getGroupUserListList();
				// A group with no user list still gets a Group row; it simply adds no User rows.
				if (list != null && list.size() > 0) {
					for (Message.GroupUser guser : list) {
						User user = new User();
						user.setAccount(guser.getUsername());
						user.setPersonId(guser.getPersonid());
						user.setName(guser.getRealname());
						user.setUserType(guser.getUsertype());
						user.setState(guser.getState());
						// Ties each user row to the group it was listed under, which is how group
						// membership rows are told apart.
						user.setGroupId(groupId);
						userList.add(user);
					}
				}
				// Photo bytes are written only when present; otherwise the group's photo field
				// stays unset, and the photo branch then returns early.
				if (!mg.getPhoto().isEmpty()) {
					byte[] photo = mg.getPhoto().toByteArray();
					LocalFileControl localFile = LocalFileControl
							.getInstance(EyuApplication.I);
					StringBuilder sb = new StringBuilder();
					// File name is folder + group id + ".jpg"; for example, folder "/data/photos/"
					// and id "42" give "/data/photos/42.jpg".
					sb.append(localFile.getGroupPhotoPath())
							.append(mg.getGroupID()).append(".jpg");
					String fileName = sb.toString();

					// The group id comes from the response and becomes part of a path; an id such
					// as "../x" resolves outside the folder, so nothing is written and the photo
					// field stays unset.
					if (isInsideFolder(localFile.getGroupPhotoPath(), fileName)) {
						File fphotoUrl = new File(fileName);
						// Removes any image already at this path so that the new bytes start a
						// fresh file.
						if (fphotoUrl.exists())
							fphotoUrl.delete();
						// Open, append all bytes, close, in that order; the photo path is recorded
						// only after the file has been written.
						localFile.startControl(fileName);
						localFile.append(photo, 0, photo.length);
						localFile.closeControl();
						mge.setPhoto(fileName);
					}
				}
				List<String> mList = mg.getUserListList();
				// Members are stored as a single joined string; the membership branch splits it
				// back with StringFunction.stringToArray.
				mge.setMembers(StringFunction.arrayToString(mList));
				mge.setIsOpen(mg.getOpen());
				mge.setState(mg.getState());
				mge.setOften(mg.getOften());
				groupList.add(mge);
			}

			// groups is swapped in only after every group is built. ProcessTask copies these fields
			// when it is created and takes groups.get(0) as the group a single-group action refers to.
			groups.clear();
			groups.addAll(groupList);

			// Created after the swap, because its field initializers copy the shared state at
			// construction time.
			ProcessTask task = new ProcessTask();
			task.execute();
		} catch (InvalidProtocolBufferException e) {
			// On a parse failure no task is started, and the lists keep the previous response's
			// content.
			e.printStackTrace();
		}
	}

	@Override
	public void postMsg() {

	}

	/**
	 * Returns true only if fileName resolves to a path under folder. Both paths are made
	 * canonical, which resolves "." and ".." segments. A null folder is treated as "", which is
	 * the working directory. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder == null ? "" : folder).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			// The trailing separator stops a sibling folder from passing. With base "/a/photos",
			// prefix "/a/photos/" rejects "/a/photos2/x.jpg", because that path only shares the
			// shorter prefix.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs the database work for one response off the calling thread. Every path of doInBackground
	 * returns true, and onPostExecute ignores the result.
	 */
	private class ProcessTask extends AsyncTask<Void, Integer, Boolean> {

		// Copies taken when the task is created, so that a later response cannot change them
		// while this task runs.
		private final int action = MsgGroupRespTask.this.action;
		private final List<Group> groups = new ArrayList<Group>(MsgGroupRespTask.this.groups);
		private final List<User> userList = new ArrayList<User>(MsgGroupRespTask.this.userList);
		private final List<String> groupIds = new ArrayList<String>(MsgGroupRespTask.this.groupIds);
		private final List<String> plusIds = new ArrayList<String>(MsgGroupRespTask.this.plusIds);

		@Override
		protected Boolean doInBackground(Void... params) {
			// Codes with no case (for example 5 or 9) fall to the default branch, and nothing is
			// written or posted.
			switch (action) {
			case 1:
				// An empty group list skips the whole branch, including pruning, so an empty
				// response never deletes local groups.
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();
					userDao.insertOrReplaceInTx(userList);
					if (action == 1) {
						// drop local groups that are no longer in the server's list
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						// Selects local groups whose id is not in this response; their history
						// rows are deleted before the group rows themselves.
						qb.where(GroupDao.Properties.GroupId.notIn(groupIds));
						List<Group> gList = qb.list();
						if (gList != null && gList.size() > 0) {
							List<String> gIds = new ArrayList<String>();
							for (Group g : gList) {
								gIds.add(g.getGroupId());
							}
							HistoryDao historyDao = daoSession.getHistoryDao();
							QueryBuilder<net.cylalix.app.eyu.db.Message> historyQb = historyDao
									.queryBuilder();
							DeleteQuery<net.cylalix.app.eyu.db.Message> historyDQ = historyQb.where(
									HistoryDao.Properties.ToId.in(gIds))
									.buildDelete();
							// Deletes rows in SQL without removing cached entity objects from the
							// session.
							historyDQ.executeDeleteWithoutDetachingEntities();

							Bundle hisbundle = new Bundle();
							hisbundle.putString("broadcast",
									"net.cylalix.app.eyu.broadcast.MsgPush");
							hisbundle.putString("operate", "update");
							hisbundle.putString("table", "history");
							// The history refresh is posted only when at least one group was
							// pruned.
							EventBus.getDefault().post(hisbundle);
						}

						// Reuses qb, which already holds the same notIn condition; adding it again
						// selects the same rows, and those rows are then deleted.
						DeleteQuery<Group> bd = qb.where(
								GroupDao.Properties.GroupId.notIn(groupIds))
								.buildDelete();
						bd.executeDeleteWithoutDetachingEntities();
					}

					// Posted after every non-empty full sync, whether or not anything was pruned.
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 1);
					EventBus.getDefault().post(bundle);
				}
				break;
			case 2:
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();
					userDao.insertOrReplaceInTx(userList);
					// The Group broadcast is posted only when the first group's creator id equals
					// the local person id; the rows are saved either way.
					String createrId = groups.get(0).getCreaterId();
					if (!TextUtils.isEmpty(createrId)
							&& createrId.equals(EyuPreference.I().getPersonId())) {
						String groupId = groups.get(0).getGroupId();
						String members = groups.get(0).getMembers();
						// Plus ids are joined in the same format as members, so receivers can
						// split both strings the same way.
						String plus = StringFunction.arrayToString(plusIds);
						String groupName = groups.get(0).getGroupName();
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 2);
						bundle.putString("groupId", groupId);
						bundle.putString("members", members);
						bundle.putString("plus", plus);
						bundle.putString("groupName", groupName);
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			case 3:
				if (groups != null && groups.size() > 0) {

					String groupId = groups.get(0).getGroupId();
					String groupName = groups.get(0).getGroupName();
					String members = groups.get(0).getMembers();
					// A null member string becomes "", so the membership test below receives a
					// string.
					if (TextUtils.isEmpty(members)) {
						members = "";
					}

					if (TextUtils.isEmpty(groupId))
						return true;

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					// If the local person is still listed, the stored group's members are updated
					// and a notice may be added; otherwise the group, its messages and its history
					// are deleted locally.
					if (StringFunction.stringToArray(members).contains(EyuPreference.I().getPersonId())) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						Group g = qb.where(
								GroupDao.Properties.GroupId.eq(groupId))
								.unique();
						// Only a group already stored locally is updated; an unknown id changes
						// nothing and posts nothing.
						if (g != null) {
							g.setMembers(members);
							groupDao.insertOrReplaceInTx(g);
							if (plusIds.size() > 0) {
								MessageDao messageDao = daoSession
										.getMessageDao();
								net.cylalix.app.eyu.db.Message message = new net.cylalix.app.eyu.db.Message();

								// 生成消息ID
								String msgId;
								// The message id is the helper's long id written as a decimal
								// string.
								long cmsgId = MessageIdHelper.getMe()
										.getLongId();
								msgId = String.valueOf(cmsgId);

								message.setMsgId(msgId);
								message.setType(254);
								message.setToId(groupId);
								message.setToName(groupName);
								message.setFromId(EyuPreference.I()
										.getPersonId());
								message.setFromName(EyuPreference.I()
										.getRealName());
								message.setUserType(EyuPreference.I()
										.getUserType());
								message.setIsGroup(1);
								message.setIsOpen(false);
								// Only the first plus id is used; its real name is followed by the
								// fixed suffix to form the notice text.
								String delId = plusIds.get(0);
								message.setContent(EyuApplication.I
										.getRealName(delId) + "退出讨论组");
								message.setFromOrTo(Constant.MsgWay.SEND);
								// Times are the current time minus the stored "Relative_time"
								// offset (0 if unset); for example, 1,000,000 minus 250 gives
								// 999,750. The create time and read time come from separate clock
								// reads.
								long relative_time = EyuPreference.I().getLong(
										"Relative_time", 0);
								message.setCreateTime(System.currentTimeMillis()
										- relative_time);
								message.setState(0);
								message.setReadTime(System.currentTimeMillis()
										- relative_time);
								message.setLatitude(0d);
								message.setLongitude(0d);
								message.setMetaData(0l);

								messageDao.insertOrReplace(message);
								Bundle bundle = new Bundle();
								bundle.putString("operate", "insertOrReplace");
								bundle.putString("table", "message");
								// Unlike the other bundles, this one has no "broadcast" key, only
								// an operate and table pair.
								EventBus.getDefault().post(bundle);
							}
						}
						// Leaves the switch and skips the delete path below.
						break;
					} else {

						// Deletes in this order: the group row, then its messages, then its
						// history, then the two broadcasts.
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						DeleteQuery<Group> bd = qb.where(
								GroupDao.Properties.GroupId.eq(groupId))
								.buildDelete();
						bd.executeDeleteWithoutDetachingEntities();

						MessageDao messageDao = daoSession.getMessageDao();
						QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
						DeleteQuery<net.cylalix.app.eyu.db.Message> mDq = mQb.where(
								MessageDao.Properties.ToId.eq(groupId))
								.buildDelete();
						mDq.executeDeleteWithoutDetachingEntities();

						HistoryDao historyDao = daoSession.getHistoryDao();
						QueryBuilder<net.cylalix.app.eyu.db.Message> historyQb = historyDao
								.queryBuilder();
						DeleteQuery<net.cylalix.app.eyu.db.Message> historyDQ = historyQb.where(
								HistoryDao.Properties.ToId.eq(groupId))
								.buildDelete();
						historyDQ.executeDeleteWithoutDetachingEntities();

						Bundle hisbundle = new Bundle();
						hisbundle.putString("broadcast",
								"net.cylalix.app.eyu.broadcast.MsgPush");
						hisbundle.putString("operate", "update");
						hisbundle.putString("table", "history");
						EventBus.getDefault().post(hisbundle);

						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 3);
						bundle.putString("groupId", groupId);
						// Sends members as "" when the response had none.
						bundle.putInt("code", 1);
						bundle.putString("members", members);
						EventBus.getDefault().post(bundle);
					}

				}
				break;
			case 4:
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					String groupName = groups.get(0).getGroupName();
					// An empty name or id returns before anything is written or posted.
					if (TextUtils.isEmpty(groupName))
						return true;

					if (TextUtils.isEmpty(groupId))
						return true;

					QueryBuilder<Group> qb = groupDao.queryBuilder();
					Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId))
							.unique();
					if (g != null) {
						g.setGroupName(groupName);
						groupDao.insertOrReplaceInTx(g);
					}

					HistoryDao historyDao = daoSession.getHistoryDao();
					QueryBuilder<net.cylalix.app.eyu.db.Message> hQb = historyDao.queryBuilder();
					// Finds the history row for this group (IsGroup 1, ToId equal to the group id)
					// so that the history list shows the new name.
					hQb.where(HistoryDao.Properties.IsGroup.eq(1));
					hQb.where(HistoryDao.Properties.ToId.eq(groupId));
					net.cylalix.app.eyu.db.Message message = hQb.unique();
					if (message != null) {
						message.setToName(groupName);
						historyDao.updateInTx(message);
					}

					// Posted even when neither a group row nor a history row matched.
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 4);
					bundle.putString("groupId", groupId);
					bundle.putString("groupName", groupName);
					bundle.putString("operate", "update");
					bundle.putString("table", "history");
					EventBus.getDefault().post(bundle);
				}
				break;
			case 6:
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					QueryBuilder<Group> groupQb = groupDao.queryBuilder();
					// Deletes by groupIds.get(0), which holds the same id as groups.get(0). This
					// delete runs before the empty-id check below.
					DeleteQuery<Group> groupDQ = groupQb.where(
							GroupDao.Properties.GroupId.eq(groupIds.get(0)))
							.buildDelete();
					groupDQ.executeDeleteWithoutDetachingEntities();

					String groupId = groups.get(0).getGroupId();
					String createrId = groups.get(0).getCreaterId();
					if (TextUtils.isEmpty(groupId))
						return true;
					MessageDao messageDao = daoSession.getMessageDao();
					QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
					DeleteQuery<net.cylalix.app.eyu.db.Message> mDq = mQb.where(
							MessageDao.Properties.ToId.eq(groupId))
							.buildDelete();
					mDq.executeDeleteWithoutDetachingEntities();

					HistoryDao historyDao = daoSession.getHistoryDao();
					QueryBuilder<net.cylalix.app.eyu.db.Message> historyQb = historyDao.queryBuilder();
					DeleteQuery<net.cylalix.app.eyu.db.Message> historyDq = historyQb.where(
							HistoryDao.Properties.ToId.eq(groupId))
							.buildDelete();
					historyDq.executeDeleteWithoutDetachingEntities();

					Bundle hisbundle = new Bundle();
					hisbundle.putString("broadcast",
							"net.cylalix.app.eyu.broadcast.MsgPush");
					hisbundle.putString("operate", "update");
					hisbundle.putString("table", "history");
					EventBus.getDefault().post(hisbundle);

					// Messages and history are already deleted at this point; an empty creator id
					// only suppresses the Group broadcast.
					if (TextUtils.isEmpty(createrId))
						return true;

					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 6);
					bundle.putInt("code", 1);
					bundle.putString("groupId", groupId);
					bundle.putString("createrId", createrId);
					EventBus.getDefault().post(bundle);
				}
				break;
			case 7:
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					String groupPhoto = groups.get(0).getPhoto();
					// The photo is set only when parseMsg wrote a file, so a response without
					// photo bytes ends here.
					if (TextUtils.isEmpty(groupPhoto))
						return true;

					if (TextUtils.isEmpty(groupId))
						return true;

					QueryBuilder<Group> qb = groupDao.queryBuilder();
					Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId))
							.unique();
					// Both the update and the broadcast happen only for a group that is already
					// stored.
					if (g != null) {
						g.setPhoto(groupPhoto);
						groupDao.insertOrReplaceInTx(g);
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 7);
						bundle.putString("groupId", groupId);
						bundle.putString("groupPhoto", groupPhoto);
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			case 8:
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					String state = groups.get(0).getState();
					// An empty state or group id returns with no change.
					if (TextUtils.isEmpty(state))
						return true;

					if (TextUtils.isEmpty(groupId))
						return true;

					QueryBuilder<Group> qb = groupDao.queryBuilder();
					Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId))
							.unique();
					if (g != null) {
						g.setState(state);
						groupDao.insertOrReplaceInTx(g);
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 8);
						bundle.putString("groupId", groupId);
						bundle.putString("state", state);
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			case 10:
				if (groups != null && groups.size() > 0) {

					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					int often = groups.get(0).getOften();
					if (TextUtils.isEmpty(groupId))
						return true;

					QueryBuilder<Group> qb = groupDao.queryBuilder();
					Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId))
							.unique();
					// Writes and broadcasts only when the value actually changes; for example,
					// stored 0 and received 1 triggers an update, while stored 1 and received 1
					// does nothing.
					if (g != null && g.getOften().intValue() != often) {
						g.setOften(often);
						groupDao.insertOrReplaceInTx(g);
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 10);
						bundle.putString("groupId", groupId);
						bundle.putInt("often", often);
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			case 11:
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();

					// Same upsert as the full sync, but without pruning and without checking the
					// creator.
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();

					userDao.insertOrReplaceInTx(userList);

					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 11);
					EventBus.getDefault().post(bundle);
				}
				break;
			default:
				break;
			}

			// Reached by every branch that does not return early; the value carries no success or
			// failure meaning.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}
}
