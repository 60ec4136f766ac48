/*
 * Shows the stored messages of type 91 as a list of homework message items, decoded from each
 * row's JSON content, and opens the matching viewer when one is tapped. InitTask queries the
 * database off the main thread, drops categories "3" and "4", and then swaps both the items field
 * and the adapter's list on the main thread. The click handlers index items by list position, so
 * the field and the adapter must hold the same list. Each resume marks unread rows as read, and a
 * "homework" EventBus Bundle reloads the list. A long press or the clear button opens a confirm
 * dialog whose DeleteTask removes rows and reloads when anything was deleted.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.HomeWorkFilePathManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.adapter.MessageListAdapter;
import net.cylalix.app.eyu.utils.HttpActions;

public class MessageListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
	private ListView listview;
	private MessageListAdapter adapter;
	private Button rightBtn;
	/**
	 * Replaced as a whole in InitTask.onPostExecute and never changed in place; position-based
	 * lookups depend on it being the list the adapter shows.
	 */
	private List<HomeworkMsgItem> items = new ArrayList<HomeworkMsgItem>();
	private JyUser mJyUser;
	/**
	 * Only the exact value "MainActivity" changes what onBack does.
	 */
	private String nextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		// Registered here and unregistered in onDestroy, so Bundle events arrive for the
		// activity's whole life.
		EventBus.getDefault().register(this);
		// onBack dereferences this user when nextActivity is "MainActivity".
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Intent intent = getIntent();
		if (intent != null) {
			nextActivity = intent.getStringExtra("nextActivity");
		}
		initUI();
	}
	@Override
	protected void onResume() {
		//清除通知栏
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(541324225);
		// Runs on every resume but only stamps read times; it does not reload the list.
		new ReadTask().execute();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	 /**
	  * EventBus calls this on the main thread for any posted Bundle. Only a non-empty operate
	  * together with table "homework" triggers a full reload; the operate value itself is never
	  * checked.
	  */
	 public void onEventMainThread(Bundle datas) {
		 if (datas!=null) {
		 	 String operate = datas.getString("operate");
			 String table = datas.getString("table");
			 if (!TextUtils.isEmpty(operate)&&!TextUtils.isEmpty(table)&&table.equals("homework")) {
				 new InitTask().execute();
			 }
		 }
	    }
	private  void 	initUI(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("消息列表");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.rightBtn3);
		rightBtn.setTextColor(0xff959595);
		rightBtn.setText("清空");
		rightBtn.setOnClickListener(this);
		adapter = new MessageListAdapter(this);
		listview = (ListView) findViewById(R.id.listview);
		RelativeLayout emptyView=(RelativeLayout) findViewById(R.id.emptyLayout);
		listview.setEmptyView(emptyView);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		listview.setAdapter(adapter);
		// First load. Later reloads come only from matching events and successful deletes, not
		// from onResume.
		new InitTask().execute();
	}
	/**
	 * When opened with nextActivity "MainActivity", starts MainActivity on tab 0 for students and
	 * tab 1 for every other user type. It finishes this activity in every case.
	 */
	void onBack(){
		if (!TextUtils.isEmpty(nextActivity)&&nextActivity.equals("MainActivity")) {
			Intent intent = new Intent(this, MainActivity.class);
			// Compares against the string form of UserType.STUDENT.
			if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
				intent.putExtra("tabIndex", 0);
			} else {
				intent.putExtra("tabIndex", 1);
			}
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBack();
			break;
		case R.id.rightBtn3://清空
			// A null id tells delDialog and DeleteTask to act on the whole list.
			delDialog(null);
			break;
		default:
			break;
		}
	}
	 @Override
     public void onBackPressed() {
    	 onBack();
     }
	/**
	 * Shows a progress dialog and asks HomeWorkFilePathManager to resolve the resource id. The
	 * video opens later in the OnEnd callback with the resolved path, and the only caller ignores
	 * the return value.
	 */
	private String getVideoUrl(String resID) {
		showDialog("正在获取资源");
		String url = null;
		HomeWorkFilePathManager manager = new HomeWorkFilePathManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnEnd(String result) {
				// OnEnd and OnError both dismiss the dialog, so it closes whether or not
				// resolution succeeds.
				dismissdialog();
				LogUtil.lsw("result = "+result);
				WorkExtraUtil.openVideo(MessageListActivity.this, result);
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
			}

		});
		manager.getFilePath(resID);
		return url;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes items directly because the adapter was given this same list.
		HomeworkMsgItem item = items.get(position);
		System.out.println("HomeworkMsgItem----->"+item.toString());
		// Dispatches on category id, then on subtype or answer type; any combination not listed
		// does nothing. For example, category "2" with subtype "t4" opens
		// WorkNotificationDetailActivity, while "t1" to "t3" open WorkDetailActivity with the
		// subtype passed along.
		if(item.getCatagoryid().equals("2")){
			if (item.getSubtype().equals("t1")) {
				WorkDetailActivity.launchFromMessage(this,item.getWorkid(),item.getCid(),item.getSubtype());
			}else if(item.getSubtype().equals("t2")){
				WorkDetailActivity.launchFromMessage(this,item.getWorkid(),item.getCid(),item.getSubtype());
			}else if(item.getSubtype().equals("t3")){
				WorkDetailActivity.launchFromMessage(this,item.getWorkid(),item.getCid(),item.getSubtype());
			}else if(item.getSubtype().equals("t4")){
				WorkNotificationDetailActivity.launchFromMessage(this,item.getWorkid(),item.getCid());
			}
		}else if(item.getCatagoryid().equals("1")){
			
			String subtype = item.getSubtype();
			// The resource id goes in as a query parameter; resourceId "abc" gives
			// HOMEWORK_DOWNLOAD followed by "?resourceId=abc".
			String url = HttpActions.HOMEWORK_DOWNLOAD + "?resourceId="+ item.getResourceId();
			// Subtypes here are compared case-insensitively, unlike the exact matches in category
			// "2".
			if (subtype.equalsIgnoreCase(HomeworkMsgItem.SUBTYPE.AUDIO)) {//音频
				WorkExtraUtil.openAudio(this, url);
			} else if(subtype.equalsIgnoreCase(HomeworkMsgItem.SUBTYPE.PICTURE)) {//图片
				List<String> urls = new ArrayList<String>();
				urls.add(url);
				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(this, imagePackage, 0);
			} else if (subtype.equalsIgnoreCase(HomeworkMsgItem.SUBTYPE.VIDEO)) {//视频
				WorkExtraUtil.openVideo(this, url);
			}
		}else if(item.getCatagoryid().equals("6")){
			WorkGuidanceDetailActivity.launchFromMessage(this, item.getWorkid());
		}else if(item.getCatagoryid().equals("5")){
			// Built for every answer type, but only the picture ("a1") and audio ("a3") branches
			// use it. Text ("a0") opens the answer description, and video ("a2") resolves its path
			// first.
			String url = HttpActions.HOMEWORK_DOWNLOAD + "?resourceId="+ item.getResourceId();
			if(item.getAnswertype().equals("a0")){
				Intent intent = new Intent(this, WorkCommentActivity.class);
				intent.putExtra("Content", item.getAnswerdesc());
				startActivity(intent);
			}else if(item.getAnswertype().equals("a1")){
				List<String> urls = new ArrayList<String>();
				urls.add(url);
				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(this, imagePackage, 0);
			}else if(item.getAnswertype().equals("a2")){
				getVideoUrl(item.getResourceId());
			}else if(item.getAnswertype().equals("a3")){
				WorkExtraUtil.openAudio(this, url);
			}
		}
	}
	/**
	 * Stamps the current time on type-91 rows that have no read time yet and writes them back.
	 * Nothing is returned to the UI.
	 */
	private class ReadTask extends AsyncTask< Void , Void ,Void >{

		@Override
		protected Void doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = messageDao.queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(91));
			// This second where is ANDed with the type filter. The or covers unread rows stored
			// either with 0 or with null.
			qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L),MessageDao.Properties.ReadTime.isNull()));
			List<Message> messages = qb.list();
			if (messages!=null&&messages.size()>0) {
				for (Message message:messages) {
					message.setReadTime(System.currentTimeMillis());
				}
				// All stamped rows are written in a single transaction.
				messageDao.updateInTx(messages);
			}
			return null;
		}
	}
/**
 * Builds a new items list from message JSON, off the list the adapter shows, and hands it to the
 * adapter on the main thread. The send time, sender name and message id always
 * come from the database row, overriding anything in the JSON. Each content string must parse to
 * an item with a category id, otherwise this throws.
 */
private class InitTask extends AsyncTask< Void , Void ,List<HomeworkMsgItem> >{

		@Override
		protected List<HomeworkMsgItem> doInBackground(Void... params) {
			// A local list that shadows the field, so the background thread never touches the list
			// the adapter is showing.
			List<HomeworkMsgItem> items = new ArrayList<HomeworkMsgItem>();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = messageDao.queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(91));
			// Newest messages come first.
			qb.orderDesc(MessageDao.Properties.CreateTime);
			List<Message> messages = qb.list();
			if (messages!=null&&messages.size()>0) {
				// For this non-generic class the token is equivalent to HomeworkMsgItem.class.
				Type type = new TypeToken<HomeworkMsgItem>() {
				}.getType();
				for (Message msg:messages) {
					HomeworkMsgItem item = new Gson().fromJson(msg.getContent(), type);
					// Rows whose content parses to null or has no category id are skipped rather
					// than shown.
					if (item == null || item.getCatagoryid() == null) {
						continue;
					}
					item.setSendtime(msg.getCreateTime());
					item.setRealname(msg.getFromName());
					item.setMsgid(msg.getMsgId());
					// The row fields are set first and the item is filtered afterwards. For
					// example, five rows with one in category "3" give four items.
					if (!item.getCatagoryid().equals("3")&&!item.getCatagoryid().equals("4")) {
						items.add(item);
					}
				}
			}
			return items;
		}
		
		@Override
		protected void onPostExecute(List<HomeworkMsgItem> result) {
			super.onPostExecute(result);
			// The clear button is visible only when there is at least one item.
			if (result!=null&&result.size()>0) {
				rightBtn.setVisibility(View.VISIBLE);
			}else {
				rightBtn.setVisibility(View.GONE);
			}
			// The field is replaced before the adapter, so any click after the refresh indexes the
			// new list.
			items = result;
			adapter.setList(result);
		}
	}

@Override
public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
	HomeworkMsgItem item = items.get(position);
	// Uses the msgid copied from the database row in InitTask, so the delete matches that row.
	delDialog(item.getMsgid());
	// Returning true consumes the long press, so onItemClick does not also fire.
	return true;
}
/**
 * An empty or null id gives the clear-all prompt; any other id deletes that one message.
 */
private void delDialog(final String id){
	final AlertDialog deleteAlertDialog = new AlertDialog.Builder(MessageListActivity.this).create();
	// The dialog is shown before its window content is replaced, because AlertDialog installs its
	// own layout on show and would overwrite an earlier one.
	deleteAlertDialog.show();
	Window window = deleteAlertDialog.getWindow();
	window.setContentView(R.layout.archives_delete_dialog);
	final TextView tv_content = (TextView) window.findViewById(R.id.content);
	if (TextUtils.isEmpty(id)) {
		tv_content.setText("您确定要清空列表吗？");
	}else {
		tv_content.setText("您确定要删除吗？");
	}
	Button okButton = (Button) window.findViewById(R.id.okBtn);
	okButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			deleteAlertDialog.dismiss();
			//清空
			if (TextUtils.isEmpty(id)) {
				// Called with no arguments, ids has length 0, so every type-91 row is deleted.
				new DeleteTask().execute();
			}else {
				new DeleteTask().execute(id);
			}
		}
	});
	Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
	cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			deleteAlertDialog.dismiss();
		}
	});
	Display d = this.getWindow().getWindowManager().getDefaultDisplay();
	WindowManager.LayoutParams layoutParams = deleteAlertDialog.getWindow().getAttributes();
	// The dialog takes 90% of the screen width; a 1080 px display gives 972 px.
	layoutParams.width = (int) (d.getWidth() * 0.9);
	deleteAlertDialog.getWindow().setAttributes(layoutParams);
}
/**
 * Returns true only when at least one row was deleted, and only then reloads the list.
 */
private class DeleteTask extends AsyncTask<String, Void, Boolean>{

	@Override
	protected Boolean doInBackground(String ... ids) {
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		QueryBuilder<Message> qb = messageDao.queryBuilder();
		qb.where(MessageDao.Properties.Type.eq(91));
		if (ids!=null&&ids.length>0) {
			// Narrows the type-91 filter to the single matching MsgId.
			qb.where(MessageDao.Properties.MsgId.eq(ids[0]));
		}
		List<Message> messages = qb.list();
		if (messages!=null&&messages.size()>0) {
			messageDao.deleteInTx(messages);
			return true;
		}
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			new InitTask().execute();
		}
	}
}
}
