/*
 * Shows a group's shared files in a pull-to-refresh list, lets the user sort them by time, type or
 * uploader, preview their thumbnail pages and download them with the system DownloadManager.
 * loadData posts groupId and orderBy for the first page of 20 rows and hands the parsed result to
 * setListData, while the inner ListAdapter requests later pages itself through getMap, computeUrl
 * and loadMoreItem, reading the same two fields. The adapter is built over groupList, so the rows
 * setListData puts there appear once it calls notifyDataSetChanged. Each download registers its
 * own broadcast receiver, which matches the enqueued id and reports the final status in a toast.
 */
package net.cylalix.app.eyu.ui.message;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.cylalix.app.eyu.entity.GroupFile;
import net.cylalix.app.eyu.entity.GroupFileList;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.OnlinePreViewActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class GroupFileActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshAutoLoadListView pullToRefreshListView;
    private AutoLoadListView listView;
    private ListAdapter adapter;
    private TextView title;
    private ImageButton leftBtn;
    private RadioGroup radioGroup;
    
    /**
     * Set from the "chatId" extra in initUI and sent as groupId by both loadData and the adapter's
     * getMap.
     */
    private String groupId = "";
    /**
     * Server-side sort key; the radio group switches it between create_time, file_type and
     * creator_id before reloading, and later pages requested by the adapter use whatever value it
     * holds at that moment.
     */
    private String orderBy = "create_time";
    /**
     * Backing list handed to ListAdapter; setListData replaces its contents in place so the
     * adapter keeps the same reference.
     */
    private List<GroupFile> groupList = new ArrayList<GroupFile>();
    
    /**
     * Obtained in onCreate and used by ListAdapter.downLoad both to enqueue requests and to query
     * their status.
     */
    private DownloadManager mDownloadManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        setContentView(R.layout.group_file_view);
        initUI();
    }
    
    private void initUI(){
        // Must be read before the loadData call at the end of this method, since every request
        // sends it.
        groupId = getIntent().getStringExtra("chatId");
        
        title = (TextView) findViewById(R.id.title);
        title.setText("群文件");
        
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each recognised choice reloads from page 1 with the loading dialog; an unknown
                // id changes nothing.
                switch (checkedId) {
                    case R.id.timeRadio:
                        orderBy = "create_time";
                        loadData(true);
                        break;
                    case R.id.typeRadio:
                        orderBy = "file_type";
                        loadData(true);
                        break;
                    case R.id.userRadio:
                        orderBy = "creator_id";
                        loadData(true);
                        break;

                    default:
                        break;
                }
            }
        });
        
        pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<AutoLoadListView> refreshView) {
                        // Pull-to-refresh passes false so the response ends the refresh gesture
                        // instead of dismissing a dialog.
                        loadData(false);
                    }

                });

        listView = pullToRefreshListView.getRefreshableView();
        adapter = new ListAdapter(this, groupList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Reads the row through parent.getAdapter() rather than groupList, so the lookup
                // uses the same adapter the list view draws from.
                GroupFile groupFile = (GroupFile) ((Adapter) parent.getAdapter()).getItem(position);
                ResourceEntity entity = new ResourceEntity();
                String  thunbnails = groupFile.getThumbnailFezoIds();
                if(!TextUtils.isEmpty(thunbnails)){
                   // Thumbnail ids arrive as a bracketed, comma-separated string; for "[a1, b2]"
                   // the brackets are removed, and splitting on commas and trimming leaves the
                   // tokens "a1" and "b2".
                   thunbnails = thunbnails.replaceAll("\\[", "").replaceAll("\\]", "");
                   StringTokenizer stk = new StringTokenizer(thunbnails,",");
                   List<String> imageList = new ArrayList<String>();
                   int i=0;
                   while(stk.hasMoreTokens()){
                       String s = stk.nextToken().trim();
                       // Each id becomes one page URL on the download endpoint, kept in the same
                       // order as the ids.
                       imageList.add(HttpActions.DOWNADDRESS+s+"&fileName="+s+"_"+i);
                   }
                   
                   // A string holding only brackets or commas yields no tokens and ends in the
                   // same no-preview toast as a blank field.
                   if(imageList.size() > 0){
                       String fileName = groupFile.getFileName();
                       if(TextUtils.isEmpty(fileName)){
                           fileName = "";
                       }
                       // Keeps everything before the last dot, so "notes.v2.pdf" becomes
                       // "notes.v2" as the preview title.
                       if(fileName.contains(".")){
                           fileName = fileName.substring(0, fileName.lastIndexOf("."));
                       }
                       entity.setImageList(imageList);
                       entity.setResourceName(fileName);
                       Intent intent = new Intent(GroupFileActivity.this, OnlinePreViewActivity.class);
                       intent.putExtra("res",entity);
                       startActivity(intent);
                   }else{
                       Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT).show();
                   }
                }else{
                    Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The initial load shows the dialog and runs after the adapter is attached, so setListData
        // has an adapter to notify.
        loadData(true);
    }
    
    /**
     * Replaces the displayed rows only when the response has at least one row; an empty or missing
     * row list leaves the previous rows on screen and just shows a toast saying there are no
     * files.
     */
    private void setListData(GroupFileList groupFileList) {
        List<GroupFile> _list = groupFileList.getRows();
        if (_list == null || _list.size() <= 0) {
            Toast.makeText(this, "暂无文件", Toast.LENGTH_SHORT).show();
        } else {
            groupList.clear();
            groupList.addAll(_list);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Always requests page 1 with 20 rows, so a sort change or refresh replaces any pages the
     * adapter had loaded. dialogShow decides whether the request shows and later dismisses the
     * blocking dialog or ends the pull-to-refresh animation, and both success and failure close
     * whichever one applies.
     */
    private void loadData(final boolean dialogShow) {

        AjaxParams params = new AjaxParams();
        params.put("groupId", groupId);
        params.put("orderBy", orderBy);
        params.put("page", "1");
        params.put("rows", "20");
        FinalHttp http = new FinalHttp();
        http.post(HttpActions.GETAPPFILELIST, params, new AjaxCallBack<String>() {
            
            @Override
            public void onStart() {
                if (dialogShow) {
                    showDialog();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                if (dialogShow) {
                    dismissdialog();
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
                // A blank body or malformed JSON is dropped after the dialog or refresh is closed,
                // leaving the current list unchanged.
                if (!TextUtils.isEmpty(t)) {
                    Type type = new TypeToken<GroupFileList>() {
                    }.getType();
                    try {
                        GroupFileList list = new Gson().fromJson(t, type);
                        if (null != list) {
                            setListData(list);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (dialogShow) {
                    dismissdialog();
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
                Toast.makeText(GroupFileActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

        });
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
     * Renders one row per file and, through the AbstractAutoLoadAdapter hooks below, supplies the
     * URL, parameters and parsing used to load further pages.
     */
    public class ListAdapter extends AbstractAutoLoadAdapter<GroupFile> {

        private Context mContext;

        public ListAdapter(Context context, List<GroupFile> objects) {
            super(context,objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupFile groupFile = (GroupFile) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.group_file_item, null);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.infos = (TextView) convertView.findViewById(R.id.infos);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.download = (Button) convertView.findViewById(R.id.download);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Recycled rows get the default icon first; the extension check below sets the
                // final one.
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_none));
            }

            
            final String fileId = groupFile.getFezoId();
            final String fileName = groupFile.getFileName();
            // display name without the extension; the download keeps the full name
            String fileName2 = fileName;
            if(TextUtils.isEmpty(fileName2)){
                fileName2 = "";
            }
            if(fileName2.contains(".")){
                fileName2 = fileName2.substring(0, fileName2.lastIndexOf("."));
            }
            long createTime = groupFile.getCreateTime();
            String extName = groupFile.getExtName();
            long size = groupFile.getFileSize();
            String creatorName = groupFile.getCreatorName();
            // Built as HTML so the uploader's name shows in green once passed through
            // Html.fromHtml; the size text comes from StringFunction.formatFileSize.
            String info = "大小:" + StringFunction.formatFileSize(size) + "  来自:" + "<font color=\"#59bf54\">" + creatorName + "</font>";
            final String fileExtName =groupFile.getFileName();
            holder.time.setText(formatTime(createTime));
            holder.name.setText(fileName2);
            
            // The icon is chosen by an exact, case-sensitive match on extName: ppt or pptx, doc or
            // docx, xls or xlsx, and pdf each get their own icon, and anything else gets the
            // default.
            if ("ppt".equals(extName) || "pptx".equals(extName)) {
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_ppt_k));
            }else if("doc".equals(extName) || "docx".equals(extName)){
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_word_k));
            }else if("xls".equals(extName) || "xlsx".equals(extName)){
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_excel_k));
            }else if("pdf".equals(extName)){
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_pdf_k));
            }else{
                holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_none));
            }
            
            holder.infos.setText(Html.fromHtml(info));

            // A new listener is set on every bind, so a recycled button downloads the file of the
            // row it now shows.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downLoad(fileId,fileName,fileExtName);
                }
            });
            return convertView;
        }
        
        /**
         * Enqueues one DownloadManager request for the file id that is allowed on mobile and
         * Wi-Fi, shown in the Downloads app, and saved into the public Download directory under a
         * name from localFileName. The id returned by enqueue is captured by a receiver registered
         * here, which ignores completions of other downloads.
         */
        @SuppressLint("NewApi") private void downLoad(String id,String filename,String fileExtName){
            String filenameUnicode = "";
            try {
                filenameUnicode = new String(filename.getBytes(),"Unicode");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriStr = HttpActions.DOWNADDRESS+id+"&fileName="+filenameUnicode;
            Uri uri = Uri.parse(uriStr);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);

            // setNotificationVisibility exists only from API level 11, so older devices keep the
            // default notification behaviour.
            if(Build.VERSION.SDK_INT > 10){
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir("Download",localFileName(filename, id));
            request.setDescription(filename);

            final long refernece = mDownloadManager.enqueue(request);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Broadcasts for other downloads are ignored and the receiver stays
                    // registered; once its own id arrives it unregisters itself before checking
                    // the status.
                    if(refernece==myDwonloadID){
                        unregisterReceiver(this);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(refernece);
                        Cursor cursor = mDownloadManager.query(query);
                        if(cursor!=null && cursor.moveToFirst()){
                            int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Only the successful and failed states show a toast; any other status
                            // ends without one.
                            if(cursor.getInt(statusIdx) == DownloadManager.STATUS_SUCCESSFUL)
                                 Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();  
                            else if(cursor.getInt(statusIdx) == DownloadManager.STATUS_FAILED)
                                 Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();  
                        }else{
                            // No row for the id is reported as a failure.
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        if(cursor!=null){
                            cursor.close();
                        }
                    }
                    
                }
                
            };
            registerReceiver(receiver, filter);
            
        }

        /**
         * Keeps only the part after the last '/' or '\', so "a/b\c.pdf" gives "c.pdf". When that
         * result is empty, "." or "..", the fallback id is stripped the same way; a fallback of
         * "." or ".." yields "", and a null name or fallback counts as empty.
         */
        private String localFileName(String name, String fallback) {
            String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
                base = fallback == null ? "" : fallback.substring(Math.max(fallback.lastIndexOf('/'), fallback.lastIndexOf('\\')) + 1);
                if (".".equals(base) || "..".equals(base)) {
                    base = "";
                }
            }
            return base;
        }

        /**
         * Treats d as milliseconds since the epoch and formats it in the device's default time
         * zone as year-month-day hour:minute.
         */
        private String formatTime(long d) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(d);
            return format.format(date);
        }

        class ViewHolder {
            ImageView image;
            TextView name;
            TextView infos;
            TextView time;
            Button download;
        }

        @Override
        protected Map<String, String> getMap(int totalCount) {
            // Derives the next page from how many items are already loaded: with exactly two full
            // pages loaded, totalCount / APP_COUNT_PER_PAGE is 2 and page 3 is requested. The row
            // count stays at 20, as in loadData.
            int page = totalCount/APP_COUNT_PER_PAGE+1;

            Map<String, String> params = new HashMap<String, String>();
            params.put("groupId", groupId);
            params.put("orderBy", orderBy);
            params.put("page", page+"");
            params.put("rows", "20");
            return params;
        }

        @Override
        public String computeUrl() {
            return HttpActions.GETAPPFILELIST;
        }

        @Override
        public List<GroupFile> loadMoreItem(String result) {
            List<GroupFile> currentList = new ArrayList<GroupFile>();
            if (!TextUtils.isEmpty(result)) {
                java.lang.reflect.Type type = new TypeToken<GroupFileList>() {
                }.getType();
                try {
                    GroupFileList list = new Gson().fromJson(result, type);
                    if (null != list) {
                        List<GroupFile> rows = list.getRows();
                        if (rows != null && rows.size() > 0) {
                            currentList = rows;
                        }
                    }
                } catch (JsonSyntaxException e) {
                    return new ArrayList<GroupFile>();
                }
            }
            
            return currentList;
        }

    }

}
