/*
 * Shows a list of activities built from stored messages and two bottom menus. LoadTask reads
 * messages of type 21, parses each message body as JSON, and replaces the contents of the
 * activities list, which the adapter also holds. Tapping a row opens the activity's url in
 * AppWebViewActivity with the user's personid appended. The two BottomPopupWindow menus are
 * anchored to the bottom buttons. Their widths and offsets come from rects that posted runnables
 * fill in once layout has run. initUI attaches the adapter before LoadTask starts, so the task's
 * result has a list view to refresh.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ExcitingActivity;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.message.adapter.ExcitingActivityAdapter;

/**
 * The back button, both bottom buttons and the two popups share this single click handler, which
 * dispatches on view id.
 */
public class ExcitingActivityActivity extends BaseActivity implements OnClickListener {
    private ImageButton leftBtn, rightBtn;
    private TextView title;
    private ExcitingActivityAdapter mAdapter;
    private ListView listview;
    private BottomPopupWindow popupMe;
    private BottomPopupWindow popupHot;
    private LinearLayout layoutMe;
    private LinearLayout layoutHot;
    /**
     * These rects stay empty until the posted runnables measure the buttons after layout. Until
     * then onClick computes every popup offset from zero sizes.
     */
    private Rect layoutMeRect = new Rect();
    private Rect layoutHotRect = new Rect();
    /**
     * This list is shared with mAdapter. LoadTask clears and refills it in place, so the adapter's
     * reference stays valid.
     */
    private ArrayList<ExcitingActivity> activities = new ArrayList<ExcitingActivity>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excitingactivity_activity);
        initUI();
    }
    
    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText("精彩活动");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        
        listview = (ListView) findViewById(R.id.exciting_listview);
        mAdapter = new ExcitingActivityAdapter(this, activities);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The list view has no header views, so the clicked index maps straight to the
                // activities list.
                ExcitingActivity ea = (ExcitingActivity) activities.get(index);
                if (ea != null) {
                    Intent intent = new Intent(ExcitingActivityActivity.this, AppWebViewActivity.class);
                    String url = ea.getUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    // If the url already carries a query string, personid is appended with &.
                    // Otherwise ? starts a new query, so the parameter is added exactly once
                    // either way.
                    if (url.contains("?")) {
                        url = url + "&personid=" + EyuPreference.I().getPersonId();
                    } else {
                        url = url + "?personid=" + EyuPreference.I().getPersonId();
                    }
                    intent.putExtra("url", url);
                    startActivity(intent);
                }                
            }
        });
        
        // The popup is built with null attributes. Its single menu entry only logs when position 0
        // is tapped.
        popupMe = new BottomPopupWindow(this, null);
        popupMe.setMenu("我的参与");
        popupMe.setOnMenuListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    //我的参与
                    Log.e("00000000000000000");
                    break;
                default:
                    break;
                }
            }
        });
        layoutMe = (LinearLayout) findViewById(R.id.exciting_me_btn);
        layoutMe.setOnClickListener(this);
        // The measurement is posted so that it runs after the first layout pass, when
        // getLocalVisibleRect returns the button's real size. The popup is then given the button's
        // width.
        layoutMe.post(new Runnable() {
            @Override
            public void run() {
                layoutMe.getLocalVisibleRect(layoutMeRect);
                popupMe.setWidth(layoutMeRect.width());
            }
        });
        
        // Menu positions 0, 1 and 2 follow the order of the setMenu arguments. Each case in the
        // listener below only logs.
        popupHot = new BottomPopupWindow(this, null);
        popupHot.setMenu("圈子活动", "推荐有礼", "空间评比");
        popupHot.setOnMenuListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    //圈子活动
                    Log.e("000000000000000");
                    break;
                case 1:
                    Log.e("111111111111111");
                    //推荐有礼
                    break;
                case 2:
                    Log.e("222222222222222");
                    //空间评比
                    break;
                default:
                    break;
                }
            }
        });
        layoutHot = (LinearLayout) findViewById(R.id.exciting_hot_btn);
        layoutHot.setOnClickListener(this);
        // This is the same deferred measurement as for layoutMe. It sizes popupHot to the width of
        // the hot button.
        layoutHot.post(new Runnable() {
            @Override
            public void run() {
                layoutHot.getLocalVisibleRect(layoutHotRect);
                popupHot.setWidth(layoutHotRect.width());
            }
        });
        
        // The task starts last, after mAdapter and the list view are wired up, so onPostExecute
        // has an adapter to notify.
        new LoadTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.exciting_me_btn:
            // With BOTTOM|LEFT gravity, the y offset lifts the popup up from the bottom edge by
            // the button's height. The popup therefore opens just above the button, flush with the
            // left edge.
            popupMe.showAtLocation(layoutMe, Gravity.BOTTOM | Gravity.LEFT, 0, layoutMeRect.height());
            break;
        case R.id.exciting_hot_btn:
            // The x offset is the width of the me button, not of the hot button. The popup is
            // therefore shifted right past the me button and lifted by the hot button's height.
            popupHot.showAtLocation(layoutHot, Gravity.BOTTOM | Gravity.LEFT, layoutMeRect.width(), layoutHotRect.height());
            break;
        default:
            break;
        }
    }
    
    /**
     * 精彩活动列表 
     */
    private class LoadTask extends AsyncTask<Void, Void, List<ExcitingActivity>> {
        @Override
        protected List<ExcitingActivity> doInBackground(Void... params) {
            // Messages are read through the application's shared DaoSession.
            DaoSession mDaoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = mDaoSession.getMessageDao();
            
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            // Only messages of type 21 are loaded, ordered oldest first by creation time, so the
            // list shows them in that order.
            mQb.where(MessageDao.Properties.Type.eq(21));
            mQb.orderAsc(MessageDao.Properties.CreateTime);
            List<Message> messages = mQb.list();
            
            List<ExcitingActivity> aclist = new ArrayList<ExcitingActivity>();
            if (messages != null && messages.size() > 0) {
                for (Message msg: messages) {
                    // A fresh Gson parses each message body. Gson returns null for a null or empty
                    // body, and such rows are skipped. Each kept entry takes its createTime from
                    // the message row.
                    ExcitingActivity ea = new Gson().fromJson(msg.getContent(),ExcitingActivity.class);
                    if (ea != null) {
                        ea.setCreateTime(msg.getCreateTime());
                        aclist.add(ea);
                    }
                }
            } else {
                return aclist;
            }
            
            return aclist;
        }

        @Override
        protected void onPostExecute(List<ExcitingActivity> result) {
            // An empty result returns without clearing, so any rows already shown stay in place.
            if (result != null && result.size() > 0) {
                activities.clear();
                activities.addAll(result);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        
    }
    
    /**
     * A popup that holds a ListView of plain strings. setMenu fills it, and setOnMenuListener
     * receives taps with the position in setMenu order.
     */
    private class BottomPopupWindow extends PopupWindow {
        private ListView menuList;
        private ArrayAdapter<String> adapter;
        
        public BottomPopupWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Setting a background drawable, here a transparent one, lets outside touches dismiss
            // the popup on older platform versions.
            setBackgroundDrawable(new ColorDrawable(0));
            setWidth(LayoutParams.WRAP_CONTENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            // Being focusable lets the popup take key events, so the back key dismisses it before
            // it reaches the activity.
            setFocusable(true);
            
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.excitingactivity_bottom_popup, null);
            setContentView(contentView); 
            
            menuList = (ListView) contentView.findViewById(R.id.exciting_bottom_listview);
            adapter = new ArrayAdapter<String>(context, R.layout.excitingactivity_bottom_popup_item);
            menuList.setAdapter(adapter);
        }
        
        /**
         * Replaces every item, so calling it again swaps the menu rather than appending to it.
         */
        public void setMenu(String ...menuItems) {
            adapter.clear();
            for (String menuItem : menuItems) {
                adapter.add(menuItem);
            }
            adapter.notifyDataSetChanged();
        }
        
        public void setOnMenuListener(OnItemClickListener listener) {
            menuList.setOnItemClickListener(listener);
        }
    }
}
