/*
 * Lists the locally stored messages of type 20, newest first, and reloads them each time the
 * screen resumes. LoadTask queries MessageDao off the main thread, then refills the shared
 * messages list in place and refreshes the adapter. Tapping a row opens SystemNofityActivity with
 * that message and runs UpdateTask. UpdateTask either records the first read time in the database
 * or, for a message already read, posts a count request to the server. A long press opens a delete
 * dialog whose button runs DeleteTask, which removes the message row and its matching history
 * rows. Both tasks post an EventBus Bundle saying the history table was updated.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.adapter.SystemNotifyAdapter;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @Description: (系统通知)
 */
public class SystemNofityListActivity extends BaseActivity{

    private TextView title;
    private ImageButton leftBtn;
    private ListView listview;
    /**
     * Only the main thread changes this list, in the tasks' onPostExecute, and it is never
     * reassigned, so the instance handed to the adapter stays current.
     */
    private List<net.cylalix.app.eyu.db.Message> messages = new ArrayList<net.cylalix.app.eyu.db.Message>();
    private SystemNotifyAdapter systemNotifyAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_nofity_list_view);
		initUI();
	}
	
	private void initUI(){
		
		title = (TextView)findViewById(R.id.title);
		title.setText("系统通知");
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView)findViewById(R.id.listview);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setOnItemLongClickListener(onItemLongClickListener);
        // The adapter gets the same list that LoadTask and DeleteTask later change in place before
        // calling notifyDataSetChanged.
        systemNotifyAdapter = new SystemNotifyAdapter(SystemNofityListActivity.this, messages);
        listview.setAdapter(systemNotifyAdapter);
		 
	}

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast assumes the adapter's getItem returns a db Message.
            net.cylalix.app.eyu.db.Message message = (net.cylalix.app.eyu.db.Message) parent.getAdapter().getItem(position);
            Intent intent = new Intent(SystemNofityListActivity.this, SystemNofityActivity.class);
			intent.putExtra("message", message);
            // UpdateTask runs in the background while the detail screen opens. It sets the read
            // time on this message object if it has none yet.
            new UpdateTask().execute(message);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Message message = (Message) parent.getAdapter().getItem(position);
            delHistoryDialog(message);
            // Returning true consumes the long press, so the plain item click does not fire as
            // well.
            return true;
        }
    };
	 
	@Override
	protected void onResume() {
		super.onResume();
        // 20 is passed as the type filter that LoadTask feeds into Type.in. The list is reloaded
        // on every resume, so changes made on the detail screen show up on return.
        new LoadTask().execute(20);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void delHistoryDialog(final Message message){
        // The dialog is shown before its window's content is replaced with the custom layout. The
        // delete button is then looked up in that layout through the window.
        final AlertDialog delDialog = new AlertDialog.Builder(this).create();
        delDialog.show();
        Window window = delDialog.getWindow();
        window.setContentView(R.layout.msg_del_dialog_view);
        window.findViewById(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
                // The dialog is dismissed first, and the row disappears only after DeleteTask
                // reports success.
                new DeleteTask().execute(message);
            }
        });
        Display d = this.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸
        WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
        // The dialog is 90% of the screen width, truncated to an int; for example a 1080 px wide
        // display gives 972 px.
        layoutParams.width = (int) (d.getWidth() * 0.9);
        delDialog.getWindow().setAttributes(layoutParams);
    }
    
    private class LoadTask extends AsyncTask<Integer, Integer, List<net.cylalix.app.eyu.db.Message>> {

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected List<net.cylalix.app.eyu.db.Message> doInBackground(Integer... params) {
            List<net.cylalix.app.eyu.db.Message> mList = null;
            // With no type given the result is null, which onPostExecute turns into an empty list.
            if(params != null && params.length != 0){
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
                // Type.in matches any of the given types, and the results are ordered by
                // CreateTime descending so the newest message comes first.
                mQb.where(MessageDao.Properties.Type.in(params));
                mQb.orderDesc(MessageDao.Properties.CreateTime);
                mList = mQb.list();
            }
            return mList;
        }

        @Override
        protected void onPostExecute(List<net.cylalix.app.eyu.db.Message> msgs) {
            dismissdialog();
            // Turning null into an empty list means the screen is cleared rather than left showing
            // stale rows.
            if(msgs == null){
                msgs = new ArrayList<net.cylalix.app.eyu.db.Message>();
            }
            // Clearing and refilling keeps the same list instance that the adapter was given.
            messages.clear();
            messages.addAll(msgs);
            if(systemNotifyAdapter != null){
                systemNotifyAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DeleteTask extends AsyncTask<net.cylalix.app.eyu.db.Message,Integer,Boolean> {
        /**
         * The message is stored here in doInBackground so that onPostExecute can remove it from
         * the visible list.
         */
        net.cylalix.app.eyu.db.Message message = null;
        @Override
        protected Boolean doInBackground(net.cylalix.app.eyu.db.Message... params) {
            boolean noticeRefresh = false;
            if(params != null && params.length != 0){
                message = params[0];
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                // The message row is deleted by its primary key. History rows, by contrast, are
                // matched by the separate msgId value.
                messageDao.deleteByKey(message.getId());
                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<net.cylalix.app.eyu.db.Message> hQb = historyDao.queryBuilder();
                hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
                List<net.cylalix.app.eyu.db.Message> hList = hQb.list();
                // The delete is built from the same where condition as the query. It runs only
                // when at least one history row matched, and it deletes the rows without detaching
                // any cached entities.
                if(hList != null && hList.size() > 0){
                    hQb.buildDelete().executeDeleteWithoutDetachingEntities();
                }
                // The result is true whenever a message was supplied, even if it had no history
                // rows.
                noticeRefresh = true;
            }

            return noticeRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                if(messages!=null && message != null){
                    // List.remove(Object) drops the first element that is equal to the deleted
                    // message.
                    messages.remove(message);
                }
                if(systemNotifyAdapter != null){
                    systemNotifyAdapter.notifyDataSetChanged();
                }
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                // The Bundle goes to every EventBus subscriber for Bundle events. Its keys
                // describe an "update" of the "history" table.
                EventBus.getDefault().post(bundle);
            }
        }
    }

    private class UpdateTask extends AsyncTask<net.cylalix.app.eyu.db.Message,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(net.cylalix.app.eyu.db.Message... params) {
            boolean noticeRefresh = false;
            if(params != null && params.length != 0){
                net.cylalix.app.eyu.db.Message message = params[0];
                // A read time of 0 marks a message opened for the first time. It gets the current
                // time in milliseconds and is written back in a transaction.
                if(message.getReadTime() == 0){
                    message.setReadTime(System.currentTimeMillis());
                    DaoSession daoSession = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = daoSession.getMessageDao();
                    messageDao.updateInTx(message);
                    noticeRefresh = true;
                }else{
                    // For a message already read, a POST is sent with its msgId and the user's ids
                    // from preferences. The callback is empty, so the response is ignored and the
                    // result stays false.
                    FinalHttp finalHttp = new FinalHttp();
                    AjaxParams ajaxParams = new AjaxParams();
                    ajaxParams.put("msgId", message.getMsgId());
                    ajaxParams.put("personId", EyuPreference.I().getPersonId());
                    ajaxParams.put("userType", EyuPreference.I().getRealType());
                    // Missing area code or school id preferences are sent as empty strings.
                    ajaxParams.put("districtId", EyuPreference.I().getString("user.areacode", ""));
                    ajaxParams.put("schoolId", EyuPreference.I().getString("user.schoolid", ""));
                    finalHttp.post(HttpActions.COUNT_SYS_MSG, ajaxParams, new AjaxCallBack<Object>() {

                    });
                }
            }

            return noticeRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a first read triggers the list refresh and the history update event; a repeat
            // open changes nothing on screen.
            if(result){
                if(systemNotifyAdapter != null){
                    systemNotifyAdapter.notifyDataSetChanged();
                }
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
        }
    }

}
