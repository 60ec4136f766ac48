/*
 * Lists the messages of type 19 newest first, reloads them from the local database on each resume,
 * and shows an empty placeholder when there are none. A tap opens the detail screen and marks the
 * message read in the background. A long press offers deletion, which removes the message and its
 * matching history rows. After either change the adapter is notified, and a bundle is posted on
 * the default EventBus so other parts of the app can react to the history update.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.adapter.SchoolNotifyAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNofityListActivity extends BaseActivity {
	private TextView title;
	private ImageButton leftBtn;
	private RelativeLayout emptyLayout;
	private ListView listview;
	private SchoolNotifyAdapter schoolNotifyAdapter;
	private List<Message> messages = new ArrayList<Message>();

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Message message = (Message) parent.getAdapter().getItem(position);
			Intent intent = null;
			int type = message.getType();
			// Only type 19 builds a detail intent, which carries the whole message as a
			// serializable extra.
			switch (type) {
			case 19:
				intent = new Intent(SchoolNofityListActivity.this, SchoolNofityActivity.class);
				intent.putExtra("message", message);
				break;
			default:
				break;
			}
			// Marking the message read runs in the background and does not hold up the start of
			// the detail screen.
			new UpdateTask().execute(message);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Message message = (Message) parent.getAdapter().getItem(position);
			delHistoryDialog(message);
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_center_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学校通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SchoolNofityListActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);
		schoolNotifyAdapter = new SchoolNotifyAdapter(this, messages);
		listview.setAdapter(schoolNotifyAdapter);
		emptyLayout = (RelativeLayout)findViewById(R.id.emptyLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadTask loadTask = new LoadTask();
		// Reloads type 19 on every resume, so read or delete changes made elsewhere show up.
		loadTask.execute(19);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private String getKeyValue(String params,String key){
		if(!TextUtils.isEmpty(params)){
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					params = jsonObject.optString(key);
					if(TextUtils.isEmpty(params)){
						params="";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> list = null;
			if (params == null || params.length == 0) {
				return list;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.Type.in(params));
			// Descending creation time puts the newest notice first.
			mQb.orderDesc(MessageDao.Properties.CreateTime);
			list = mQb.list();
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if (result == null) {
				result = new ArrayList<Message>();
			}
			// The placeholder shows exactly when the result is empty, which includes the no-type
			// case where null became an empty list.
			emptyLayout.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			schoolNotifyAdapter.refresh(result);
		}
	}

	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			Boolean flag = false;
			if (params == null || params.length == 0) {
				return flag;
			}
			Message message = params[0];
			// A read time of 0 marks an unread message. It is stamped with the current time in
			// milliseconds and written back in a transaction, and only then does the task report
			// true. An already-read message causes no write, so tapping it again changes nothing.
			if (message.getReadTime() == 0) {
				message.setReadTime(System.currentTimeMillis());
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.updateInTx(message);
				return true;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The posted bundle names a broadcast action, the operation "update" and the affected
			// table "history". Subscribers to Bundle events on the default bus receive it.
			if (result) {
				if (schoolNotifyAdapter != null) {
					schoolNotifyAdapter.notifyDataSetChanged();
				}
				//消息推送处理点击历史消息事件
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");//数据操作
				bundle.putString("table", "history");//数据影响表
				EventBus.getDefault().post(bundle);
			}
		}
	}
	
	private void delHistoryDialog(final Message message){
		 // The dialog is shown before its window content is replaced, because AlertDialog installs
		 // its own layout on first show and would override content set earlier.
		 final AlertDialog delDialog = new AlertDialog.Builder(SchoolNofityListActivity.this).create();  
		 delDialog.show();  
		 Window window = delDialog.getWindow();  
		 window.setContentView(R.layout.msg_del_dialog_view);
		 View del_btn = window.findViewById(R.id.del_btn);
		 del_btn.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View view) {
					delDialog.dismiss();  
					// Posting to a Handler runs the delete task after the dismiss call returns. A
					// Handler created here is bound to the main thread's looper.
					new Handler().post(new Runnable(){

						@Override
						public void run() {
							 DeleteTask deleteTask = new DeleteTask();
							 deleteTask.execute(message);
						}
						
					});
				}
			});
		 Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		 WindowManager.LayoutParams p = delDialog.getWindow().getAttributes(); // 获取对话框当前的参数值  
		 // The width is set to 90% of the screen width; for example, 1080 px gives 972, and the
		 // cast drops any fraction.
		 p.width = (int) (d.getWidth() * 0.9);    // 宽度设置为屏幕的0.9
		 delDialog.getWindow().setAttributes(p);     // 设置生效  
	}
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Holds the message taken in doInBackground so that onPostExecute can remove it from the
		 * list.
		 */
		Message message=null;
		@Override
		protected Boolean doInBackground(Message... params) {
			Boolean flag = false;
			if (params == null || params.length == 0) {
				return flag;
			}
			message = params[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				// The message row is deleted by its primary key. History rows are then matched by
				// the message's msgId, which is a separate value from that key.
				messageDao.deleteByKey(message.getId());
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> hQb = historyDao.queryBuilder();
				hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
				List<Message> hList = hQb.list();
				// The bulk delete runs only when at least one history row matches. It removes the
				// rows without detaching cached entities from the session.
				if(hList!=null&&hList.size()>0){
					hQb.buildDelete().executeDeleteWithoutDetachingEntities();
				}
				// True is returned once the deletes have run, whether or not any history rows
				// existed.
				return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The message is dropped from the activity's list and the adapter is notified,
				// instead of running the query again.
				if(messages!=null&&message!=null){
					messages.remove(message);
				}
				if (schoolNotifyAdapter != null) {
					schoolNotifyAdapter.notifyDataSetChanged();
				}
				//消息推送处理点击历史消息事件
				Bundle bundle = new Bundle();
				// Posts the same event that follows marking a message read.
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");//数据操作
				bundle.putString("table", "history");//数据影响表
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
