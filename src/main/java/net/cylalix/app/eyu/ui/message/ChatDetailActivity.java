/*
 * Shows the detail page for a one-to-one or group chat: a grid of member avatars, and for groups
 * the group name, an "often" checkbox, a link to the history and a leave or dissolve button.
 * onCreate reads the chat identity from the Intent, builds the views and runs MemberTask.
 * MemberTask builds the member list, from the extras for a single chat or from the local greenDAO
 * Group and User tables for a group. setupUI then fills the shared contacts list and shows or
 * hides the group-only rows. Group operations are posted through MsgGroupTask, and their outcomes
 * come back as Bundles through EventBus into onEventMainThread, which updates chatId, chatName or
 * the checkbox, or closes the screen. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy; a contact whose personId is "+" stands for the add-member cell.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactNewActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton leftBtn;
    private TextView title;
    private GridView gridview;
    private LinearLayout gridlayout;
    private LinearLayout name_ll;
    private TextView name;
    private TextView look_chat_message;
    private CheckBox oftenBox;
    private Button exitBtn;
    private LinearLayout often_ll;
    private GridAdapter adapter;
    /**
     * Backing list handed to GridAdapter; ArrayAdapter keeps this same list, so code here changes
     * the grid by clearing or refilling contacts and then calling notifyDataSetChanged.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    private boolean isOpen = false;
    /**
     * 1 means a group chat and 0 a one-to-one chat; every group-only branch tests for exactly 1.
     */
    private int isGroup = 0;
    private String chatId;
    private String chatName;
    private String chatUserType;
    /**
     * Stays null until MemberTask finds the group locally, so until then isCreater returns false
     * and the user is treated as an ordinary member.
     */
    private String createrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail);
        EventBus.getDefault().register(this);
        initUI();
    }

    private void initUI() {
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatUserType = getIntent().getStringExtra("chatUserType");
        // isOpen is not read here; it is only forwarded to ChatActivity, ChangeNameActivity and
        // ChatHistoryActivity.
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        isGroup = getIntent().getIntExtra("isGroup", 0);

        title = (TextView) findViewById(R.id.title);
        title.setText("聊天详情");

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.gridview);
        adapter = new GridAdapter(this, contacts);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(gridItemListener);
        gridlayout = (LinearLayout) findViewById(R.id.gridlayout);

        name_ll = (LinearLayout) findViewById(R.id.name_ll);
        name = (TextView) findViewById(R.id.name);
        name_ll.setOnClickListener(this);
        often_ll = (LinearLayout) findViewById(R.id.often_ll);
        oftenBox = (CheckBox) findViewById(R.id.oftenBox);
        oftenBox.setOnClickListener(this);
        look_chat_message = (TextView) findViewById(R.id.look_chat_message);
        look_chat_message.setOnClickListener(this);
        exitBtn = (Button) findViewById(R.id.exit);
        exitBtn.setOnClickListener(this);

        // Argument 1 lets this first run request the group from the server once if it is missing
        // locally; later runs pass 0 so they cannot request it again.
        new MemberTask().execute(1);
    }

    /**
     * An empty or null list hides the whole member grid, which is what a group not yet stored
     * locally produces; often is only used in the group branch.
     */
    private void setupUI(List<Contact> list, int often) {
        if (list != null && list.size() > 0) {
            gridlayout.setVisibility(View.VISIBLE);
            contacts.clear();
            contacts.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                notifyGridHeight();
            }
        } else {
            gridlayout.setVisibility(View.GONE);
        }

        if (isGroup == 1) {
            name.setText(chatName);
            name_ll.setVisibility(View.VISIBLE);
            // Before the group has loaded, createrId is null, so the button reads as leave rather
            // than dissolve.
            if (isCreater(createrId)) {
                exitBtn.setText("解散讨论组");
            } else {
                exitBtn.setText("退出讨论组");
            }
            exitBtn.setVisibility(View.VISIBLE);

            often_ll.setVisibility(View.VISIBLE);
            oftenBox.setChecked(often == 1);

        } else {
            name_ll.setVisibility(View.GONE);
            exitBtn.setVisibility(View.GONE);
            often_ll.setVisibility(View.GONE);
        }
    }

    /**
     * True when the given id matches either the logged-in account or the logged-in personId; a
     * null or empty id always gives false.
     */
    private boolean isCreater(String userId) {
        String account = EyuPreference.I().getAccount();
        String createId = EyuPreference.I().getPersonId();
        if (!TextUtils.isEmpty(userId) && (userId.equals(account) || userId.equals(createId))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the grid height whenever the screen returns, since contacts may have changed
        // while another screen was on top.
        notifyGridHeight();
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes this activity; resetChat then reopens ChatActivity for
        // groups so it picks up any new chatId or chatName.
        super.onBackPressed();
        resetChat();
    }

    /**
     * For a group with both an id and a name, a fresh ChatActivity is started with the current
     * values, which events may have changed; every path ends with finish.
     */
    private void resetChat() {
        if (isGroup == 1) {
            if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(chatName)) {
                Intent i = new Intent(this, ChatActivity.class);
                i.putExtra("chatId", chatId);
                i.putExtra("chatName", chatName);
                i.putExtra("isGroup", 1);
                i.putExtra("isOpen", isOpen);
                startActivity(i);
            } else {
                finish();
            }
        }
        finish();
    }

    private void notifyGridHeight() {
        // Up to 10 cells wrap their content; from 11 the grid is pinned at 180dp and scrolls
        // inside it, e.g. 10 members plus the "+" cell make 11 and get the fixed height.
        if (contacts.size() < 11) {
            LinearLayout.LayoutParams parems = (LinearLayout.LayoutParams) gridlayout.getLayoutParams();
            parems.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            gridlayout.setLayoutParams(parems);
        } else {
            LinearLayout.LayoutParams parems = (LinearLayout.LayoutParams) gridlayout.getLayoutParams();
            parems.height = DisplayUtil.dip2px(this, 180);
            gridlayout.setLayoutParams(parems);
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout and never uses
     * ArrayAdapter's default view.
     */
    private class GridAdapter extends ArrayAdapter<Contact> {
        public GridAdapter(Context context, List<Contact> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Contact item = getItem(position);
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
            // findViewById calls.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_info_grid_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
                holder.text = (TextView) convertView.findViewById(R.id.itemName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String personId = item.getPersonId();
            String name = item.getName();
            // "+" marks the add-member cell
            if (!personId.equals("+")) {
                // The logged-in user's own cell shows the real name from preferences rather than
                // the name stored on the contact.
                if (personId.equals(EyuPreference.I().getPersonId())) {
                    holder.text.setText(EyuPreference.I().getRealName());
                } else {
                    holder.text.setText(name);
                }
                // The avatar URL is the head-image endpoint with the personId appended; caching
                // and placeholders come from displayOptions.
                ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId, holder.image,
                        displayOptions());
            } else {
                holder.image.setImageDrawable(getContext().getResources().getDrawable(
                        R.drawable.chat_member_add_selector));
                holder.text.setText("添加");
            }
            return convertView;
        }

        /**
         * Builds a new options object on each call; the default user icon is used while loading,
         * for an empty URI and on failure, and RGB_565 stores two bytes per pixel instead of four.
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
            public ImageView image;
            public TextView text;
        }
    }

    /**
     * often and retry are fields so that onPostExecute can read the often flag read from the
     * database.
     */
    private class MemberTask extends AsyncTask<Integer, Integer, List<Contact>> {
        int often = 0;
        int retry = 0;

        @Override
        protected List<Contact> doInBackground(Integer... params) {
            List<Contact> mList = new ArrayList<Contact>();
            // retry is 1 only for the first run from initUI; the action 11 event re-runs with 0.
            if (params != null && params.length > 0)
                retry = params[0];
            // A one-to-one chat always yields two cells: the chat partner built from the Intent
            // extras, then the "+" cell.
            if (isGroup == 0) {
                Contact chatItem = new Contact();
                chatItem.setPersonId(chatId);
                chatItem.setName(chatName);
                chatItem.setUserType(chatUserType);
                chatItem.setIsGroup(0);
                mList.add(chatItem);

                Contact addItem = new Contact();
                addItem.setPersonId("+");
                addItem.setName("+");
                mList.add(addItem);
            } else {
                DaoSession session = EyuApplication.I.getDaoSession();
                GroupDao groupDao = session.getGroupDao();
                QueryBuilder<Group> gQb = groupDao.queryBuilder();
                // Looks up the single locally stored group whose GroupId equals chatId; a null
                // result means it has not been synced yet.
                gQb.where(GroupDao.Properties.GroupId.eq(chatId));
                Group group = gQb.unique();
                if (group != null) {
                    often = group.getOften();
                    String ms = group.getMembers();
                    // The members string is split into personIds, and only members that have a row
                    // in the local User table appear in the grid.
                    List<String> inValues = StringFunction.stringToArray(ms);
                    UserDao userDao = session.getUserDao();
                    QueryBuilder<User> uQb = userDao.queryBuilder();
                    uQb.where(UserDao.Properties.PersonId.in(inValues));
                    List<User> uList = uQb.list();
                    if (uList != null && uList.size() > 0) {
                        mList.clear();
                        for (User u : uList) {
                            Contact contact = new Contact();
                            String personId = u.getPersonId();
                            String account = u.getAccount();
                            String name = u.getName();
                            String userType = u.getUserType();
                            contact.setPersonId(personId);
                            contact.setAccount(account);
                            contact.setName(name);
                            contact.setUserType(userType);
                            mList.add(contact);
                        }
                    }
                    // Stored on the activity for setupUI, onClick and the name row; only the
                    // creator gets the "+" cell, so other members cannot add people.
                    createrId = group.getCreaterId();
                    if (isCreater(createrId)) {
                        Contact addItem = new Contact();
                        addItem.setPersonId("+");
                        addItem.setName("+");
                        mList.add(addItem);
                    }
                } else {
                    // group not stored locally yet: request it once from the server
                    if (retry == 1) {
                        // Request type 11 matches case 11 in onEventMainThread, which re-runs this
                        // task with retry 0 so that a group still missing does not trigger another
                        // request.
                        MsgGroupTask groupTask = new MsgGroupTask(ChatDetailActivity.this, 11);
                        groupTask.setGroupId(chatId);
                        groupTask.postMsg();
                    }
                }
            }

            return mList;
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            // Applies the result, including an empty one, which hides the grid.
            setupUI(result, often);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GridAdapter adapter = (GridAdapter) parent.getAdapter();
            Contact item = adapter.getItem(position);
            String personId = item.getPersonId();
            if (TextUtils.isEmpty(personId)) {
                return;
            }
            // The "+" cell opens the contact picker with the current members minus the add cell.
            if (personId.equals("+")) {
                Intent intent = new Intent(ChatDetailActivity.this, ChooseContactNewActivity.class);
                intent.putExtra("contacts", getContact(contacts));
                intent.putExtra("isBack", isGroup == 1);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("isGroup", isGroup);
                // Only for groups is a result expected, under request code 33; a single chat just
                // starts the picker and leaves its outcome to that screen.
                if (isGroup == 1) {
                    startActivityForResult(intent, 33);
                } else {
                    startActivity(intent);
                }
            } else {
                Intent intent = null;
                // Tapping one's own cell opens the own-profile screen; anyone else is passed as a
                // User built from the cell's id, name and type.
                if (personId.equals(EyuPreference.I().getPersonId())) {
                    intent = new Intent(ChatDetailActivity.this, UserInfoActivity.class);
                } else {
                    intent = new Intent(ChatDetailActivity.this, OtherUserInfoActivity.class);
                    User user = new User();
                    user.setPersonId(item.getPersonId());
                    user.setName(item.getName());
                    user.setUserType(item.getUserType());
                    intent.putExtra("user", user);
                }
                startActivity(intent);
            }
        }
    };

    // Copy of the member list without the "+" add cell
    private ArrayList<Contact> getContact(ArrayList<Contact> list) {
        // Removal goes through Contact.equals to match the existing "+" entry and drops only the
        // first match.
        ArrayList<Contact> resultList = new ArrayList<Contact>(list);
        Contact addItem = new Contact();
        addItem.setPersonId("+");
        addItem.setName("+");
        resultList.remove(addItem);
        return resultList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 33 returns the chosen members and the group's id and name; the screen switches
        // to group mode and adopts them.
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                Object object = data.getSerializableExtra("data");
                if (object instanceof ArrayList<?>) {
                    ArrayList<Contact> cList = (ArrayList<Contact>) object;
                    isGroup = 1;
                    chatId = data.getStringExtra("chatId");
                    chatName = data.getStringExtra("chatName");

                    Contact addItem = new Contact();
                    addItem.setPersonId("+");
                    addItem.setName("+");
                    // The "+" cell is appended so the new list has the same shape MemberTask
                    // produces for a creator.
                    cList.add(addItem);
                    // The grid is replaced only when the returned list is longer, e.g. 4 members
                    // plus "+" make 5 and replace a current 4, while a same-sized list leaves the
                    // grid as it is.
                    if (cList.size() > contacts.size()) {
                        contacts.clear();
                        contacts.addAll(cList);
                    }
                    adapter.notifyDataSetChanged();
                    notifyGridHeight();
                }
            }
        }
    }

    /**
     * Sends request type 10 with the new flag and sets the checkbox at once; the server's reply in
     * case 10 sets it again from the returned value.
     */
    private void setGroupOften(int often) {
        MsgGroupTask msgGroupTask = new MsgGroupTask(this, 10);
        msgGroupTask.setGroupId(chatId);
        msgGroupTask.setOften(often);
        msgGroupTask.postMsg();
        oftenBox.setChecked(often == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            resetChat();
            break;
        case R.id.name_ll:
            if (isCreater(createrId)) {
                Intent intent = new Intent(this, ChangeNameActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("isGroup", isGroup);
                intent.putExtra("isOpen", isOpen);
                startActivity(intent);
            }

            break;
        case R.id.look_chat_message:
            Intent intent = new Intent(this, ChatHistoryActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("isGroup", isGroup);
            intent.putExtra("isOpen", isOpen);
            startActivity(intent);
            break;
        case R.id.oftenBox:
            // The click has already toggled the box, so isChecked gives the state the user asked
            // for.
            int often = oftenBox.isChecked() ? 1 : 0;
            setGroupOften(often);
            break;
        case R.id.exit:
            // Non-members of a group see no button, so this does nothing for a single chat; a
            // member sends action 3 to remove their own personId, while the creator sends action 6
            // to dissolve the group.
            if (isGroup == 1) {
                MsgGroupTask msgGroupTask = new MsgGroupTask(this);
                if (!isCreater(createrId)) {
                    msgGroupTask.setAction(3);
                    msgGroupTask.setDelUserName(EyuPreference.I().getPersonId());
                    msgGroupTask.setGroupId(chatId);
                } else {
                    msgGroupTask.setAction(6);
                    msgGroupTask.setGroupId(chatId);
                }
                msgGroupTask.postMsg();
            }
            break;
        }
    }

    /**
     * Receives EventBus posts of Bundle on the main thread and acts only on those tagged with the
     * Group broadcast string, dispatching on the action number.
     */
    public void onEventMainThread(Bundle data) {
        if (data != null) {
            String broadcast = data.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
                int action = data.getInt("action");
                switch (action) {
                case 2:
                    // Action 2 carries a group's id and name; they replace the current values,
                    // which resetChat and later requests then use.
                    chatId = data.getString("groupId");
                    chatName = data.getString("groupName");
                    break;
                case 3:
                    String groupIdDel = data.getString("groupId");
                    if (!chatId.equals(groupIdDel)) {
                        return;
                    }
                    int code = data.getInt("code", -1);
                    String members = data.getString("members");
                    // Code 0 reports failure; code 1 closes this screen and ChatActivity only when
                    // the members list is absent or no longer holds the user's own personId, so
                    // someone else leaving changes nothing here.
                    if (code == 0) {
                        Toast.makeText(ChatDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (code == 1 && (members == null
                            || !StringFunction.stringToArray(members).contains(EyuPreference.I().getPersonId()))) {
                        Toast.makeText(ChatDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        EyuApplication.I.finishActivity(ChatActivity.class);
                        finish();
                    }
                    break;
                case 4: {
                    String groupIdName = data.getString("groupId");
                    String groupName = data.getString("groupName");
                    if (!TextUtils.isEmpty(groupName) && chatId.equals(groupIdName)) {
                        chatName = groupName;
                        name.setText(chatName);
                    }
                    break;
                }
                case 6:
                    String groupIdDis = data.getString("groupId");
                    if (!chatId.equals(groupIdDis))
                        return;
                    int distory = data.getInt("code", -1);
                    String createId = data.getString("createrId");
                    // A missing creator id becomes an empty string so that the equals check below
                    // still runs.
                    if (TextUtils.isEmpty(createId))
                        createId = "";
                    if (distory == 0) {
                        Toast.makeText(ChatDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else if (distory == 1) {
                        // The screens close only when the dissolved group's creator is the
                        // logged-in user; otherwise the event is ignored.
                        if (createId.equals(EyuPreference.I().getPersonId())) {
                            Toast.makeText(ChatDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                            EyuApplication.I.finishActivity(ChatActivity.class);
                            finish();
                        }
                    }
                    break;
                case 10:
                    String groupIdOft = data.getString("groupId");
                    int often = data.getInt("often", 0);
                    // The checkbox follows the server's value, then action 1 is posted for other
                    // subscribers; this class has no case 1, so the post does not loop back here.
                    if (chatId.equals(groupIdOft)) {
                        oftenBox.setChecked(often == 1);
                        Bundle mbundle = new Bundle();
                        mbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                        mbundle.putInt("action", 1);
                        EventBus.getDefault().post(mbundle);
                    }
                    break;
                case 11:
                    // Reloads members after the server reply to the type 11 request, with retry 0
                    // so no further request is made.
                    new MemberTask().execute(0);
                    break;
                }
            }
        }
    }
}
