package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.StringFunction;

/**
 * 群详情: details of an open group (a class or school group), reached from its chat. Shows the
 * name and member count, and opens the member list, the group files and the chat history. Open
 * groups are managed by the school, so there is no rename, add or exit here.
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView name;
	private TextView memberCount;
	private String chatId;
	private String chatName;
	private int isGroup;
	private boolean isOpen;
	/** Comma-separated member ids from the Group row, handed to the member list. */
	private String members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_view);
		EventBus.getDefault().register(this);
		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");
		isGroup = getIntent().getIntExtra("isGroup", 1);
		isOpen = getIntent().getBooleanExtra("isOpen", true);

		((TextView) findViewById(R.id.title)).setText("群详情");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		name.setText(chatName);
		memberCount = (TextView) findViewById(R.id.member_count);
		findViewById(R.id.member_ll).setOnClickListener(this);
		findViewById(R.id.group_file).setOnClickListener(this);
		findViewById(R.id.look_chat_message).setOnClickListener(this);

		new GroupTask().execute(1);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Reads the group from the local table. The argument is the retry flag: with 1, a group not
	 * stored yet is asked from the server once (MsgGroup action 11); its reply reloads with 0.
	 */
	private class GroupTask extends AsyncTask<Integer, Integer, Group> {
		@Override
		protected Group doInBackground(Integer... params) {
			GroupDao groupDao = EyuApplication.I.getDaoSession().getGroupDao();
			QueryBuilder<Group> qb = groupDao.queryBuilder();
			qb.where(GroupDao.Properties.GroupId.eq(chatId));
			Group group = qb.unique();
			if (group == null && params != null && params.length > 0 && params[0] == 1) {
				MsgGroupTask groupTask = new MsgGroupTask(GroupDetailActivity.this, 11);
				groupTask.setGroupId(chatId);
				groupTask.postMsg();
			}
			return group;
		}

		@Override
		protected void onPostExecute(Group group) {
			if (group == null) {
				return;
			}
			if (!TextUtils.isEmpty(group.getGroupName())) {
				chatName = group.getGroupName();
				name.setText(chatName);
			}
			members = group.getMembers();
			List<String> ids = StringFunction.stringToArray(members);
			memberCount.setText(String.valueOf(ids == null ? 0 : ids.size()));
		}
	}

	public void onEventMainThread(Bundle data) {
		if (data == null || !"net.cylalix.app.eyu.broadcast.Group".equals(data.getString("broadcast"))) {
			return;
		}
		int action = data.getInt("action");
		if (action == 11) {
			new GroupTask().execute(0);
		} else if (action == 4 && chatId != null && chatId.equals(data.getString("groupId"))
				&& !TextUtils.isEmpty(data.getString("groupName"))) {
			chatName = data.getString("groupName");
			name.setText(chatName);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.member_ll:
			intent = new Intent(this, GroupMemberActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("members", members);
			startActivity(intent);
			break;
		case R.id.group_file:
			intent = new Intent(this, GroupFileActivity.class);
			intent.putExtra("chatId", chatId);
			startActivity(intent);
			break;
		case R.id.look_chat_message:
			intent = new Intent(this, ChatHistoryActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("isGroup", isGroup);
			intent.putExtra("isOpen", isOpen);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
