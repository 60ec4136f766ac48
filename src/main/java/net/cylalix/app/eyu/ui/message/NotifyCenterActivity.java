/*
 * Lists stored notification messages of types 7, 8 and 9 newest first, and lets the user open,
 * mark read, filter and delete them. The int field type picks the filter and survives
 * instance-state saving. LoadTask reruns with that filter on every onResume and refills the shared
 * messages list that the adapter displays. Tapping an item starts UpdateTask to stamp its read
 * time and opens a detail screen chosen by message type. A long press offers deletion through
 * DeleteTask. Both tasks post an EventBus Bundle after they change the table.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.AppClassDetailActivity;
import net.cylalix.app.eyu.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.eyu.ui.app.ResultDetailActivity;
import net.cylalix.app.eyu.ui.message.adapter.NotifyCenterAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The same list instance is given to the adapter. LoadTask and DeleteTask therefore change it
	 * in place and then call notifyDataSetChanged rather than replacing it.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private NotifyCenterAdapter notifyCenterAdapter;
	private ListView listview;
	private ImageButton leftBtn;
	private TextView title;
	private PopupWindow popupWindow;
	private ImageButton rightBtn;

	/**
	 * Current filter: 0 all, 1 homework, 2 class notice, 3 score, 4 unread across all three types.
	 * 0 is the default and is what the all button restores.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_center_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("通知中心");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_more);
		rightBtn.setOnClickListener(this);
		// The button is wired to toggle the filter popup in onClick, but it starts hidden.
		rightBtn.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);

		initPopWindow();
		notifyCenterAdapter = new NotifyCenterAdapter(this, messages);
		// 空布局
		RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.emptyLayout);
		// When the messages list is empty, the list view shows emptyLayout instead.
		listview.setEmptyView(emptyView);
		listview.setAdapter(notifyCenterAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This is restored before onResume runs, so the reload in onResume uses the saved filter.
		type = savedInstanceState.getInt("type");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not just on creation, so the list is rebuilt from the database
		// each time the screen comes back, for example after a detail screen closes.
		new LoadTask().execute(type);
	};

	private void initPopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.notify_center_pop,
				null);
		// The popup wraps its content, and being focusable and outside-touchable lets a tap
		// elsewhere close it.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		Button allBtn = (Button) v.findViewById(R.id.allBtn);
		Button wdBtn = (Button) v.findViewById(R.id.wdBtn);
		Button zyBtn = (Button) v.findViewById(R.id.zyBtn);
		Button bjBtn = (Button) v.findViewById(R.id.bjBtn);
		Button cjBtn = (Button) v.findViewById(R.id.cjBtn);
		allBtn.setOnClickListener(this);
		wdBtn.setOnClickListener(this);
		zyBtn.setOnClickListener(this);
		bjBtn.setOnClickListener(this);
		cjBtn.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {
		@Override
		protected void onPreExecute() {
			showDialog();
		};

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> mList = null;
			if (params != null && params.length != 0) {
				int type = params[0];
				List<Integer> inValues = new ArrayList<Integer>();
				// 消息类型: 7 作业, 8 班级通知, 9 成绩
				switch (type) {
				case 1:
					inValues.clear();
					inValues.add(7);
					break;
				case 2:
					inValues.clear();
					inValues.add(8);
					break;
				case 3:
					inValues.clear();
					inValues.add(9);
					break;
				default:
					inValues.clear();
					inValues.add(7);
					inValues.add(8);
					inValues.add(9);
					break;
				}

				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.Type.in(inValues));
				// The query builder ANDs successive where calls. Filter 4 therefore becomes type
				// in (7, 8, 9) AND (ReadTime = 0 OR ReadTime IS NULL), that is, unread
				// notifications only.
				if (type == 4) {
					mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
							MessageDao.Properties.ReadTime.isNull()));
				}
				mQb.orderDesc(MessageDao.Properties.CreateTime);
				mList = mQb.list();
			}
			return mList;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if (result == null) {
				result = new ArrayList<Message>();
			}
			// The list is cleared and refilled rather than reassigned, because the adapter holds
			// this same list.
			messages.clear();
			messages.addAll(result);
			if (notifyCenterAdapter != null)
				notifyCenterAdapter.notifyDataSetChanged();

		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row's Message comes from the adapter. Its type picks the target screen,
			// and its content, a JSON string, supplies the ids through getKeyValue.
			Message message = (Message) ((Adapter) parent.getAdapter())
					.getItem(position);
			Intent intent = null;
			int type = message.getType();
			String content = message.getContent();
			switch (type) {
			case 9:
				intent = new Intent(NotifyCenterActivity.this,
						ResultDetailActivity.class);
				// The score screen gets an AppResultScore built from the scoreid and title keys of
				// the content.
				AppResultScore item = new AppResultScore();
				item.setScoreviewid(getKeyValue(content, "scoreid"));
				item.setTitle(getKeyValue(content, "title"));
				intent.putExtra("appResultScore", item);
				break;
			case 8:
				intent = new Intent(NotifyCenterActivity.this,
						AppClassDetailActivity.class);
				// The class notice screen receives both the extracted id and the raw content
				// string.
				intent.putExtra("id", getKeyValue(content, "classnotificationid"));
				intent.putExtra("content", content);
				break;
			case 7:
				intent = new Intent(NotifyCenterActivity.this,
						AppHomeworkDetailActivity.class);
				intent.putExtra("id", getKeyValue(content, "workmessageid"));
				break;
			default:
				break;
			}
			// Marking as read starts before the detail screen opens.
			new UpdateTask().execute(message);
			startActivity(intent);
		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Message message = (Message) ((Adapter) parent.getAdapter())
					.getItem(position);
			delHistoryDialog(message);
			return true;
		}
	};

	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Message... params) {
			boolean update = false;
			if (params != null && params.length != 0) {
				Message message = params[0];
				// Null and 0 both mean unread, matching the unread filter in LoadTask. A message
				// that was already read keeps its first read time and the task returns false, so
				// no refresh or event follows.
				if (message.getReadTime() == null || message.getReadTime() == 0) {
					// The read time is set on the Message object passed in, and that object is
					// then written back with updateInTx.
					message.setReadTime(System.currentTimeMillis());
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
					update = true;
				}
			}
			return update;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				if (notifyCenterAdapter != null)
					notifyCenterAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				// Tells EventBus subscribers that the history table changed; the broadcast,
				// operate and table keys describe the change.
				EventBus.getDefault().post(bundle);
			}
		}
	}

	/**
	 * Reads one string value from a JSON object held in params. Empty or null params come back as
	 * is, and text that fails to parse as JSON also comes back unchanged. A missing or empty key
	 * yields "". For example, {"scoreid":"15"} gives "15" for key scoreid and "" for key title.
	 */
	private String getKeyValue(String params, String key) {
		String result = params;
		if (!TextUtils.isEmpty(params)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					String s = jsonObject.optString(key);
					if (TextUtils.isEmpty(s)) {
						result = "";
					} else {
						result = s;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除通知
	 */
	private void delHistoryDialog(final Message message) {
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first, and only then is its window given the custom layout and the
		// wider width.
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.msg_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						new DeleteTask().execute(message);
					}
				});

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// For example, a display 1080 px wide gives a dialog width of 972 px.
		WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
		delDialog.getWindow().setAttributes(lp);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		// Each filter button closes the popup and reloads only if the filter actually changes, so
		// tapping the current filter just closes the popup.
		case R.id.allBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 0) {
				type = 0;
				new LoadTask().execute(type);
			}
			break;
		case R.id.wdBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 4) {
				type = 4;
				new LoadTask().execute(type);
			}
			break;
		case R.id.zyBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 1) {
				type = 1;
				new LoadTask().execute(type);
			}
			break;
		case R.id.bjBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 2) {
				type = 2;
				new LoadTask().execute(type);
			}
			break;
		case R.id.cjBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 3) {
				type = 3;
				new LoadTask().execute(type);
			}
			break;
		// Toggles the filter popup, showing it as a drop-down below the tapped button.
		case R.id.rightBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(v, 0, 0);
			}
		default:
			break;
		}
	}

	/**
	 * Holds the deleted message so onPostExecute can remove it from the shown list after the row
	 * is deleted by key.
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			boolean success = false;
			if (params != null && params.length != 0) {
				message = params[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.deleteByKey(message.getId());
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// success is true whenever a message was passed in.
			if (result) {
				// Removes the row from the in-memory list without querying again, then posts the
				// same update event as UpdateTask.
				if (messages != null && message != null)
					messages.remove(message);
				if (notifyCenterAdapter != null)
					notifyCenterAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}

}
