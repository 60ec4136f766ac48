/*
 * Shows the current user's class notices in a pull-to-refresh list that loads more rows as the
 * user scrolls. onCreate reads the stored user, records an analytics event, shows any cached list
 * saved under a key built from person id and user type, and then starts a refresh once the list is
 * first laid out. Each successful refresh rebuilds the list adapter and rewrites that cache.
 * Tapping a row opens a detail screen; the notice it sends back updates the matching row and the
 * cached copy. A second path fills the list with ClassNotifyItem rows, where a long press offers
 * deletion and a successful delete refreshes the list again.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
import net.cylalix.app.eyu.entity.ClassNotifyList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeDeleteManager;
import net.cylalix.app.eyu.manager.AppNoticeListManager;
import net.cylalix.app.eyu.manager.ClassNoticeManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Exactly one adapter is set on listview at a time: whichever of setupAppClassList or setupView
 * ran last. The adapter field for the other kind keeps its old value.
 */
public class AppClassListActivity extends BaseActivity {

    private PullToRefreshAutoLoadListView pullToRefreshListView;
    private ImageButton leftBtn;
    private LinearLayout dsp_lyt;
    private TextView title, dsp_text;
    private AutoLoadListView listview;
    private ClassNoticeAdapter classNoticeAdapter;
    private ClassNotifyAdapter classNotifyAdapter;
    /**
     * Makes the first refresh happen once even though the layout listener fires on every layout
     * pass. Each pass posts its own delayed runnable, and this flag is cleared only inside the
     * runnable, so only the first runnable to run calls setRefreshing.
     */
    private boolean isLoad = true;
    /**
     * Sent unchanged as a paging parameter in every ClassNotifyAdapter request.
     */
    private String notificationtype = "";
    private JyUser jyUser;
    /**
     * The user type read in onCreate. It is part of the cache key and the analytics map, and it
     * stays null if reading it fails.
     */
    private String type;
    private ImageView leaf;

    /**
     * Page and type for loadNewNotice, which turns them into strings. With these defaults a
     * refresh asks for page "1" of type "1".
     */
    public int Npage = 1;
    public int Ntype = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_class_list);

        // Reads the user stored under "eyu.user". The try below guards only getUsertype, so if
        // that fails, type stays null and the analytics map gets a null value.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        try {
            type = jyUser.getUsertype();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<String, String>();// 统计记录
        map.put("usertype", type);
        map.put("page", "history");
        // Records the analytics event with the user type and a fixed "history" page value.
        MobclickAgent.onEvent(this, "action_class", map);

        initTitle();
        initView();
        // Shows the cached list before any network call so the screen is not empty while loading.
        // The key is person id + ".classlist" + type, for example person "p1" with type "2" gives
        // "p1.classlist2". setupAppClassList and ClassNoticeAdapter.updateItem use the same key.
        AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I.readObject(jyUser.getPersonid() + ".classlist" + type, null);
        if (mAppNoticeList != null) {
            setupAppClassList(mAppNoticeList);
        }
        // Start the first refresh once the list has been laid out
        ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
        // The listener is never removed, so every later layout also posts a runnable; isLoad turns
        // all but the first into no-ops.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The Handler is created inside a layout callback, which runs on the UI thread, so
                // the runnable also runs there after 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoad) {
                            pullToRefreshListView.setRefreshing();
                            isLoad = false;
                        }
                    }
                }, 500);

            }
        });
    }

    /**
     * Shows the back button, which finishes the activity, and sets the screen title.
     */
    private void initTitle() {
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.app_class_notify);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        leaf = (ImageView)findViewById(R.id.leaf);
        dsp_lyt = (LinearLayout)findViewById(R.id.dsp_lyt);
        dsp_text = (TextView)findViewById(R.id.dsp_text);
        pullToRefreshListView = (PullToRefreshAutoLoadListView)findViewById(R.id.listview);
        listview = pullToRefreshListView.getRefreshableView();
        // Every refresh of the pull-to-refresh view, whether pulled by the user or started by
        // setRefreshing, reaches loadNewNotice through this listener.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
                loadNewNotice();
            }
        });
        boolean isType1 = "1".equals(type);
    }

    /**
     * Builds a new manager for each refresh and reacts to its result through the listener.
     */
    private void loadNewNotice() {
        AppNoticeListManager manager = new AppNoticeListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeList>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String arg0) {
                // Only a non-empty error message is toasted and ends the refresh.
                if (!TextUtils.isEmpty(arg0)) {
                    Toast.makeText(getBaseContext(), arg0, Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void OnEnd(AppNoticeList result) {
                // The refresh is ended before the result is checked, so a null or non-success
                // response still stops the indicator. Only code "000000" replaces the list; any
                // other result keeps what is shown.
                pullToRefreshListView.onRefreshComplete();
                if (result == null || !"000000".equals(result.getCode()))
                    return;
                setupAppClassList(result);
            }
        });
        manager.loadNoticeList(Npage + "", Ntype + "");

    }

    /**
     * Used for both the cached and the freshly loaded list. If data is null, the adapter and cache
     * are left alone and only dsp_lyt is shown. A non-null list, even an empty one, is saved to
     * the cache and then shown, with dsp_lyt visible only when the list is empty.
     */
    private void setupAppClassList(AppNoticeList result) {

        List<AppNotice> appNotices = result.getData();
        if (appNotices != null) {
            // When the result came from the cache, this writes the same object back under the same
            // key.
            EyuApplication.I.saveObject(result, jyUser.getPersonid() + ".classlist" + type);
            if (appNotices.size() > 0) {
                dsp_lyt.setVisibility(View.GONE);
            } else {
                dsp_lyt.setVisibility(View.VISIBLE);
            }
            // A new adapter and new listeners replace the old ones on every call, so rows added by
            // auto-load are dropped on refresh.
            classNoticeAdapter = new ClassNoticeAdapter(this, appNotices);
            listview.setAdapter(classNoticeAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item comes from the list's current adapter, so position i maps to
                    // whatever rows that adapter holds now, including rows loaded later by
                    // auto-load.
                    AppNotice appNotice = (AppNotice)adapterView.getAdapter().getItem(i);
                    Intent intent = new Intent(AppClassListActivity.this, AppClassDetailActivity.class);
                    intent.putExtra("id", appNotice.getNoticeid());
                    intent.putExtra("content", appNotice.getContent());
                    // Request code 1000 sends the detail screen's result to
                    // classNoticeAdapter.updateItem in onActivityResult.
                    startActivityForResult(intent, 1000);
                }
            });
            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // Returning true consumes the long press for these rows, so it does nothing
                    // and no click follows. Deletion is offered only on ClassNotifyItem rows.
                    return true;
                }

            });
        } else {
            dsp_lyt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads ClassNotifyItem rows for the given id and hands them to setupView. A null result, or a
     * null item list, ends the refresh and keeps the current list.
     */
    private void loadClassNotice(String defalutid) {
        ClassNoticeManager manager = new ClassNoticeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClassNotifyList>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String arg0) {
                // Unlike loadNewNotice, no toast is shown. A non-empty message only ends the
                // refresh.
                if (!TextUtils.isEmpty(arg0)) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void OnEnd(ClassNotifyList result) {
                pullToRefreshListView.onRefreshComplete();
                if (result == null || result.getClassNotifyItems() == null)
                    return;

                setupView(result.getClassNotifyItems());

            }
        });
        manager.classNotice(defalutid);
    }

    /**
     * Does for ClassNotifyItem rows what setupAppClassList does for notices, but without caching.
     * The list must be non-null, which loadClassNotice checks before calling.
     */
    private void setupView(List<ClassNotifyItem> result) {
        if (result.size() > 0) {
            dsp_lyt.setVisibility(View.GONE);
        } else {
            dsp_lyt.setVisibility(View.VISIBLE);
        }
        classNotifyAdapter = new ClassNotifyAdapter(this, result);
        listview.setAdapter(classNotifyAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClassNotifyItem classNotifyItem = (ClassNotifyItem)adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(AppClassListActivity.this, AppClassDetailActivity.class);
                // Only the id is passed here. The request code matches the notice path, so
                // onActivityResult sends the result to classNoticeAdapter, not to this adapter.
                intent.putExtra("id", classNotifyItem.getClassnotificationid());
                startActivityForResult(intent, 1000);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ClassNotifyItem classNotifyItem = (ClassNotifyItem)parent.getAdapter().getItem(position);
                // Opens the delete confirmation for this row's id. Returning true stops a click
                // from also firing.
                delHistoryDialog(classNotifyItem.getClassnotificationid());
                return true;
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 256) {
                pullToRefreshListView.setRefreshing();
            } else if (requestCode == 1000) {

                AppNotice appNotice = (AppNotice)data.getSerializableExtra("notice_class");
                // Any exception from updateItem is swallowed, for example when the extra is
                // missing and appNotice is null, and the list then stays as it was.
                if (classNoticeAdapter != null)
                    try {
                        classNoticeAdapter.updateItem(appNotice);
                    } catch (Exception e) {

                    }

            }
        }
    }

    private void delHistoryDialog(final String id) {
        final AlertDialog delDialog = new AlertDialog.Builder(AppClassListActivity.this).create();
        delDialog.setCanceledOnTouchOutside(true);

        // show() runs before setContentView because the AlertDialog builds its own content when
        // first shown, which would replace a layout set earlier.
        delDialog.show();
        Window window = delDialog.getWindow();
        window.setContentView(R.layout.notice_del_dialog_view);

        View delBtn = window.findViewById(R.id.del_btn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the delete request and then closes the dialog. Outside touches, set
                // cancelable above, also close it without deleting.
                AppClassListActivity.this.deleteNotifi(id);
                delDialog.dismiss();
            }
        });

        Display d = AppClassListActivity.this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
        // Widens the dialog to 90% of the display width, so a 1080 px wide display gives 972 px.
        // This is done after show() so the window's attributes are in place.
        layoutParams.width = (int)(d.getWidth() * 0.9);
        delDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Shows a progress dialog while the delete runs, reports the outcome in a toast and, on
     * success, asks the list to refresh so the deleted row disappears.
     */
    private void deleteNotifi(final String id) {
        AppNoticeDeleteManager manager = new AppNoticeDeleteManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String arg0) {
                if (!TextUtils.isEmpty(arg0)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), arg0, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(AppResponse result) {
                dismissdialog();
                // A null result or any code other than "000000" shows the failure toast and
                // returns without refreshing.
                if (result == null || !"000000".equals(result.getCode())) {
                    Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                }
                pullToRefreshListView.setRefreshing();
            }
        });
        manager.deleteNotice(id);
    }

    /**
     * Draws AppNotice rows and gives the auto-load base class the URL, the request body and the
     * parser for further pages. The paging parameters are built as a JSON body in getEntity, and
     * getMap returns null.
     */
    class ClassNoticeAdapter extends AbstractAutoLoadAdapter<AppNotice> {

        private LayoutInflater mInflater;

        public ClassNoticeAdapter(Context context, List<AppNotice> items) {
            super(context, items);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppNotice appNotice = (AppNotice)getItem(position);

            if (convertView == null) {
                // Reuses the recycled row if there is one. The child views are looked up again on
                // every call.
                convertView = mInflater.inflate(R.layout.app_class_list_item, null);
            }
            TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            ImageView iv_read = (ImageView)convertView.findViewById(R.id.iv_read);

            tv_title.setText(appNotice.getTitle());
            String content = appNotice.getContent();
            // Notices with no text content show a fixed placeholder instead.
            if (TextUtils.isEmpty(content)) {
                tv_content.setText("[语音/图片]");
            } else {
                tv_content.setText(content);
            }

            // createdate is taken as seconds and turned into milliseconds. The cast to long
            // happens before the multiply, so a value like 1,500,000,000 times 1000 does not
            // overflow int.
            tv_time.setText(DateUtil.getDateStr(AppClassListActivity.this, (long)appNotice.getCreatedate() * 1000));
            // The read icon is set only for users whose type is not "1": isread 1 gives the gray
            // icon, and any other value gives the normal one.
            if (!"1".equals(jyUser.getUsertype())) {
                if (1 == appNotice.getIsread()) {
                    iv_read.setImageResource(R.drawable.main_class_ico_gray);

                } else {
                    iv_read.setImageResource(R.drawable.main_class_ico);
                }
            }

            return convertView;

        }

        /**
         * Copies confirmnum and isread from the returned notice onto each row with the same
         * noticeid, then writes a snapshot of all current rows into the cached list. That snapshot
         * includes rows added by auto-load. If no cache exists, the rows are still updated but
         * nothing is saved.
         */
        public void updateItem(AppNotice appNotice) {
            List<AppNotice> data = new ArrayList<AppNotice>();
            for (int i = 0; i < getCount(); i++) {
                AppNotice cItem = (AppNotice)getItem(i);
                if (cItem.getNoticeid().equals(appNotice.getNoticeid())) {
                    cItem.setConfirmnum(appNotice.getConfirmnum());
                    cItem.setIsread(appNotice.getIsread());
                    notifyDataSetChanged();
                }
                data.add(cItem);
            }
            AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I.readObject(jyUser.getPersonid() + ".classlist" + type, null);
            if (mAppNoticeList == null)
                return;
            mAppNoticeList.setData(data);
            EyuApplication.I.saveObject(mAppNoticeList, jyUser.getPersonid() + ".classlist" + type);
        }

        @Override
        protected Map<String, String> getMap(int i) {
            return null;
        }

        @Override
        protected HttpEntity getEntity(int mTotalItemCount) {
            Object pModel;
            // Works out the next page from the rows already loaded. For example, if
            // APP_COUNT_PER_PAGE were 20 and 40 rows were loaded, 40 / 20 + 1 = 3. The type is
            // always "1".
            int page = mTotalItemCount / APP_COUNT_PER_PAGE + 1;
            pModel = AppNoticeListManager.buildParams(page + "", "1");
            String json = new Gson().toJson(pModel);
            StringEntity entity = null;
            try {
                // If this throws IllegalArgumentException, entity stays null and null is returned.
                entity = new StringEntity(json, "utf-8");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        public String computeUrl() {
            // Both adapters page against HttpActions.NOTICE_LIST.
            return HttpActions.NOTICE_LIST;
        }

        @Override
        public List<AppNotice> loadMoreItem(String response) {

            List<AppNotice> appNotices;
            JSONObject jsonObject = JSONUtils.stringToJsonObject(response);

            if (jsonObject != null) {

                AppNoticeList appNoticeList = AppNoticeListManager.paser(response);
                if (appNoticeList != null) {
                    appNotices = appNoticeList.getData();
                    if (appNotices == null)
                        appNotices = new ArrayList<AppNotice>();
                } else {
                    appNotices = new ArrayList<AppNotice>();
                }
            } else {
                appNotices = new ArrayList<AppNotice>();
            }
            return appNotices;
        }

    }

    /**
     * Draws ClassNotifyItem rows. Unlike ClassNoticeAdapter, it sends paging as form parameters
     * from getMap, does not override getEntity and writes nothing to the cache.
     */
    class ClassNotifyAdapter extends AbstractAutoLoadAdapter<ClassNotifyItem> {

        private LayoutInflater mInflater;

        public ClassNotifyAdapter(Context context, List<ClassNotifyItem> items) {
            super(context, items);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassNotifyItem classNotifyItem = (ClassNotifyItem)getItem(position);

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.app_class_list_item, null);

            }
            TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            ImageView iv_read = (ImageView)convertView.findViewById(R.id.iv_read);

            tv_title.setText(classNotifyItem.getNotificationName());
            String content = classNotifyItem.getNotificationcontent();
            if (TextUtils.isEmpty(content)) {
                tv_content.setText("[语音/图片]");
            } else {
                tv_content.setText(content);
            }
            // Times arrive as text in this pattern and are parsed in the device's default time
            // zone. On a ParseException, the time text is not set for this row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = sdf.parse(classNotifyItem.getNotificationTime());

                tv_time.setText(DateUtil.getDateStr(AppClassListActivity.this, date.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (!"1".equals(jyUser.getUsertype())) {

                // isRead 0 gives the normal icon and any other value the gray one. This is the
                // opposite test to ClassNoticeAdapter, which checks for 1.
                if (classNotifyItem.getIsRead() == 0) {

                    iv_read.setImageResource(R.drawable.main_class_ico);

                } else {

                    iv_read.setImageResource(R.drawable.main_class_ico_gray);

                }
            }

            return convertView;

        }

        @Override
        protected Map<String, String> getMap(int i) {
            // Turns the row count into a page number and asks for APP_COUNT_PER_PAGE rows. For
            // example, with 20 per page and 20 rows loaded, it asks for page 2.
            int page = i / APP_COUNT_PER_PAGE + 1;

            // Reads the stored user again for each page rather than using the jyUser field.
            JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

            String userId = user.getPersonid();
            String userType = user.getUsertype();

            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("userType", userType);
            map.put("notificationtype", notificationtype);
            map.put("page", page + "");
            map.put("rows", APP_COUNT_PER_PAGE + "");
            return map;
        }

        @Override
        public String computeUrl() {

            return HttpActions.NOTICE_LIST;
        }

        @Override
        public List<ClassNotifyItem> loadMoreItem(String response) {

            List<ClassNotifyItem> items;
            JSONObject jsonObject = JSONUtils.stringToJsonObject(response);
            if (jsonObject != null) {

                // Items come from the parsed JSON object. Missing items give an empty list, so
                // auto-load sees no more rows.
                ClassNotifyList classNotifyList = ClassNotifyList.paserClassNotifyList(null, jsonObject);
                items = classNotifyList.getClassNotifyItems();
                if (items == null)
                    items = new ArrayList<ClassNotifyItem>();
            } else {
                items = new ArrayList<ClassNotifyItem>();
            }

            return items;
        }

        /**
         * Marks every row whose id matches as read, and also marks the passed item read. Nothing
         * is written to the cache.
         */
        public void updateItem(ClassNotifyItem classNotifyItem) {
            for (int i = 0; i < getCount(); i++) {
                ClassNotifyItem cItem = (ClassNotifyItem)getItem(i);
                if (cItem.getClassnotificationid().equals(classNotifyItem.getClassnotificationid())) {
                    cItem.setIsRead(1);
                    classNotifyItem.setIsRead(1);
                    notifyDataSetChanged();
                }
            }
        }
    }

}
