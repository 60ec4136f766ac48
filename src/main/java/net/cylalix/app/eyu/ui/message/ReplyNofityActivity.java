/*
 * Lists the stored messages of type 22 from the local database, oldest first, and reloads them
 * every time the screen resumes. The adapter is bound once to the activity's own messages list.
 * The background task replaces that list's contents in place and notifies the adapter, so the
 * adapter never needs a new list.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.adapter.ReplyAdapter;

public class ReplyNofityActivity  extends BaseActivity{
	private TextView title;
	private ImageButton leftBtn;
	private ListView listview;
	private ReplyAdapter replyAdapter;
	/**
	 * This list is shared with the adapter, so it must be changed in place, never reassigned, for
	 * the adapter to see the changes.
	 */
	private List<Message> messages=new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_nofity_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ReplyNofityActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		listview=(ListView)findViewById(R.id.listview);
		replyAdapter=new ReplyAdapter(this, messages);
		listview.setAdapter(replyAdapter);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new task is created on each resume, so the list is reloaded whenever the screen comes
		// back into view.
		LoadTask loadTask=new LoadTask();
		loadTask.execute(22);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>>{

		@Override
		protected void onPreExecute() {
			showDialog();
		}
		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> list=null;
			// When no type is given, null is returned, and onPostExecute turns it into an empty
			// list.
			if(params==null||params.length==0){
				return list;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao=daoSession.getMessageDao();
			QueryBuilder<Message> mQb=messageDao.queryBuilder();
			// Matches any of the given types (here only 22), sorted by creation time ascending.
			mQb.where(MessageDao.Properties.Type.in(params));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			list=mQb.list();
			return list;
		}
		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if(result==null){
				result=new ArrayList<Message>();
			}
			// Clearing and then adding keeps the same list object the adapter holds.
			messages.clear();
			messages.addAll(result);
			if(replyAdapter!=null){
				replyAdapter.notifyDataSetChanged();
			}
		}
	}
}
