/*
 * Lists the members of a group whose person ids arrive as one string in the "members" extra.
 * LoadUserTask splits that string with StringFunction.stringToArray, looks each id up in the local
 * User table off the main thread, and on completion swaps the results into users, the same list
 * the adapter renders. Ids with no stored user are left out, and the list keeps the order of the
 * ids. Tapping a row opens the current user's own profile screen when the person id matches the
 * stored one, and otherwise another user's profile with that User attached.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class GroupMemberActivity extends BaseActivity implements View.OnClickListener{
    
    private ListView listview;
    private ListAdapter adapter;
    private ImageButton leftBtn;
    private TextView title;
    
    /**
     * Shared by the adapter and the item click handler; only LoadUserTask's onPostExecute fills
     * it.
     */
    private List<User> users = new ArrayList<User>();
    
    private String groupId = "";
    private String members = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_view);
        initUI();
    }
    
    private void initUI(){
        groupId = getIntent().getStringExtra("chatId");
        members = getIntent().getStringExtra("members");
        
        title = (TextView) findViewById(R.id.title);
        title.setText("群成员");
        
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.VISIBLE);
        
        listview = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapter(this, users);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Indexes users directly, which matches the rows on screen because the adapter
                // renders this same list.
                User user = users.get(position);
                String personId = user.getPersonId();
                // Rows without a person id do nothing when tapped.
                if(!TextUtils.isEmpty(personId)){
                    if(personId.equals(EyuPreference.I().getPersonId())){
                        Intent intent = new Intent(GroupMemberActivity.this,UserInfoActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(GroupMemberActivity.this,OtherUserInfoActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                }
            }
        });
        
        // Started after the adapter is set, so onPostExecute has an adapter to notify.
        new LoadUserTask().execute(members);
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    
    private class ListAdapter extends ArrayAdapter<User> {
        private Context context;

        public ListAdapter(Context context, List<User> users) {
            super(context, 0, users);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.contact_child_item, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String personId = user.getPersonId();
            String name = user.getName();
            String type = user.getUserType();
            
            // The avatar URL is the head-image endpoint followed by the person id; displayOptions
            // supplies the placeholder used while loading or on failure.
            ImageLoader.getInstance().displayImage(
                    HttpActions.QUERYHEADBYID + personId,
                    holder.headimg, displayOptions());
            holder.name.setText(name);
            // Clears any role icon left over from a recycled row before the type check sets one.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if(!TextUtils.isEmpty(type)){
                // Types "0" and "1" both show the teacher icon and "2" the parent icon; any other
                // value shows none.
                if("0".equals(type)){
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
                }else if("1".equals(type)){
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
                }else if("2".equals(type)){
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
                }
            }
            return convertView;
        }

        /**
         * Builds a new options object on every call: memory and disk caching, the default avatar
         * while loading, for an empty URL and on failure, the view cleared before each load so a
         * recycled row doesn't keep the previous image, and RGB_565 bitmaps at two bytes per
         * pixel.
         */
        public DisplayImageOptions displayOptions() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.resetViewBeforeLoading(true);
            builder.showImageOnLoading(R.drawable.ico_user_default);
            builder.showImageForEmptyUri(R.drawable.ico_user_default);
            builder.showImageOnFail(R.drawable.ico_user_default);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            return builder.build();
        }

        class ViewHolder {
            public RoundedImageView headimg;
            public TextView name;
        }
    }
    
    private class LoadUserTask extends AsyncTask<String, Integer, List<User>> {

        @Override
        protected List<User> doInBackground(String... params) {
            // Returns null when no argument is passed, and an empty list for a blank member
            // string.
            List<User> mList = null;
            if(params == null || params.length ==0){
                return mList;
            }
            
            String members = params[0];
            mList = new ArrayList<User>();
            
            if(!TextUtils.isEmpty(members)){
                List<String> list = StringFunction.stringToArray(members);
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                UserDao userDao = daoSession.getUserDao();
                // Runs one query per id; ids with no matching row are skipped.
                for (String personid : list) {
                    QueryBuilder<User> uQb = userDao.queryBuilder();
                    uQb.where(UserDao.Properties.PersonId.eq(personid));
                    User user = uQb.unique();
                    if(user != null){
                        mList.add(user);
                    }
                }
            }
                
            return mList;
        }

        @Override
        protected void onPostExecute(List<User> result) {
            // An empty or null result leaves the current list untouched.
            if(result != null && result.size()>0){
                users.clear();
                GroupMemberActivity.this.users.addAll(result);
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
