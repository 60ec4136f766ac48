/*
 * Shows interactive-class entries built from stored messages of type 38. On creation the screen
 * takes its title from the launching intent's "title" extra, attaches an adapter to the list and
 * starts LoadTask. LoadTask reads the type-38 messages oldest first and parses each message's
 * content as a JSON array of InteractiveClass items. It stamps every item with its message's
 * creation time and hands the flattened list to the adapter.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassAdapter;

/**
 * 互动课堂
 */
public class InteractiveClassActivity extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	private InteractiveclassAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactiveclass);
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		adapter = new InteractiveclassAdapter(this);
		listview.setAdapter(adapter);
		new LoadTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns null when no type-38 message exists, and an empty list when messages exist but none
	 * parses to items. onPostExecute skips both cases, so the adapter keeps whatever it already
	 * held.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<InteractiveClass>> {
		@Override
		protected List<InteractiveClass> doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// 38: 互动课堂消息类型
			mQb.where(MessageDao.Properties.Type.eq(38));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			
			List<Message> messages = mQb.list();
			List<InteractiveClass> allList = new ArrayList<InteractiveClass>();
			
			if (messages != null && messages.size() > 0) {
				for (Message msg : messages) {
					// Each content is a JSON array, so one message can yield several entries. For
					// example, two messages holding 3 and 2 items give 5 entries, and the first
					// three carry the older creation time.
					Type type = new TypeToken<List<InteractiveClass>>() {}.getType();
					List<InteractiveClass> iclist = new Gson().fromJson(msg.getContent(), type);
					if (iclist != null && iclist.size() > 0) {
						for (InteractiveClass ic : iclist) {
							// The message's creation time is copied onto each parsed item, so
							// every entry keeps the time of the message it came from.
							ic.setCreateTime(msg.getCreateTime());
							allList.add(ic);
						}
					}
				}
				return allList;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<InteractiveClass> result) {
			if (result != null && result.size() > 0) {
				adapter.setList(result);
			}
		}
	}

}
