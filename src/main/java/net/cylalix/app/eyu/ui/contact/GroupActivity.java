/*
 * Shows the user's groups in a list with pinned section headers and opens a group chat when a row
 * is tapped. onCreate registers with EventBus and runs GroupTask, which reads groups off the main
 * thread through TabGroupFragment.shownGroups. onPostExecute either hands those groups to setupUI
 * or, when none come back, posts a MsgGroupTask. setupUI turns each Group into a Contact row,
 * splits the rows into open groups and discussion groups, and rebuilds newContact and the adapter.
 * Group broadcasts delivered on the main thread rerun GroupTask, so the list is rebuilt from
 * scratch each time.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * 群组
 */
public class GroupActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView title;
    private PinnedSectionListView sectionlistview;
    private EmptyView empty_view;
    private GroupHeaderAdapter contactAdapter;
    /**
     * Rows handed to the adapter: each section header followed by its members. setupUI clears and
     * refills this same list on every reload, and onDestroy empties it.
     */
    private List<Contact> newContact = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);
        // Registering before initUI means broadcasts that arrive while the first GroupTask is
        // still running already reach onEventMainThread.
        EventBus.getDefault().register(this);
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops any further reload from being started once teardown has begun.
        EventBus.getDefault().unregister(this);
        this.newContact.clear();
        super.onDestroy();
    }

    /**
     * Only "net.cylalix.app.eyu.broadcast.Group" bundles with action 1, 3, 4, 6, 8, 9 or 10 reload
     * the list from the local database. Any other action is ignored.
     */
    public void onEventMainThread(Bundle message) {
        if (null != message) {
            String broadcastName = message.getString("broadcast");
            if (!TextUtils.isEmpty(broadcastName) && broadcastName.equals("net.cylalix.app.eyu.broadcast.Group")) {
                int action = message.getInt("action");
                switch (action) {
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        new GroupTask().execute();
                        break;
                }
            }
        }
    }

    private void initUI() {
        // The progress dialog stays up until setupUI dismisses it. When the load finds no groups,
        // onPostExecute leaves it showing.
        showDialog();
        findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("群组");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

        sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is cast straight to Contact, so
                // headers and groups alike must be Contact rows, as setupUI builds them.
                Contact user = (Contact) ((Adapter) parent.getAdapter()).getItem(position);
                String chatId = user.getPersonId();
                // A row with an empty id opens nothing.
                if (TextUtils.isEmpty(chatId)) {
                    return;
                }
                // A row whose id equals the signed-in person's id is ignored. Every other row
                // starts ChatActivity as a group chat (isGroup 1) with the group's id, name and
                // open flag.
                if (!chatId.equals(EyuPreference.I().getPersonId())) {

                    Intent intent = new Intent(GroupActivity.this, ChatActivity.class);
                    intent.putExtra("chatId", chatId);
                    String chatName = user.getName();
                    intent.putExtra("chatName", chatName);
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isOpen", user.isOpen());
                    intent.putExtra("isGroup", 1);
                    startActivity(intent);
                }
            }
        });

        empty_view = (EmptyView) findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Tapping the empty view retries the same local load.
                new GroupTask().execute(8l);
            }
        });

        new GroupTask().execute(8l);
    }

    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Group> doInBackground(Long... params) {
            // A group is listed if it is open or marked often == 1, open groups ahead of
            // discussion groups.
            return TabGroupFragment.shownGroups();
        }

        @Override
        protected void onPostExecute(List<Group> list) {
            // The empty view's loading animation is stopped only while that view is visible.
            if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                empty_view.stopAnimation();
            }
            // With no groups stored locally, a MsgGroupTask is posted instead of drawing the list.
            // If that leads to a Group broadcast with one of the listed actions, onEventMainThread
            // runs this task again.
            if (null == list || list.size() <= 0) {
                Log.e("开始获取群组列表");
                MsgGroupTask msgGroupTask = new MsgGroupTask(GroupActivity.this, 1);
                msgGroupTask.postMsg();
            } else {
                setupUI(list);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    private void setupUI(List<Group> groups) {
        dismissdialog();
        List<Integer> sectionPos = new ArrayList<Integer>();
        List<Contact> gList = new ArrayList<Contact>();
        List<Contact> dList = new ArrayList<Contact>();
        for (Group g : groups) {
            Contact item = new Contact();
            String name = g.getGroupName();
            String personId = g.getGroupId();
            int isGroup = 1;
            boolean isOpen = g.getIsOpen();
            // Open groups fall under 我的群 and all others under 我的常用讨论组.
            String sectionName = "我的群";
            if (!isOpen)
                sectionName = "我的常用讨论组";

            // Every row takes the pinyin of its section title, not of its own name, uppercased in
            // the default locale. zimu is the first letter of that pinyin, or the whole string
            // when it is empty.
            String pinYin = HanziConver.getInst(EyuApplication.I).getPinYinFromFile(sectionName)[0]
                    .toUpperCase(Locale.getDefault());
            String zimu = pinYin;
            if (pinYin.length() > 0) {
                zimu = pinYin.substring(0, 1);
            }
            String photo = g.getPhoto();
            String state = g.getState();

            item.setName(name);
            item.setPinYin(pinYin);
            item.setZimu(zimu);
            item.setPersonId(personId);
            item.setIsGroup(isGroup);
            item.setOpen(isOpen);
            item.setPhoto(photo);
            item.setState(state);
            if (isOpen) {
                gList.add(item);
            } else {
                dList.add(item);
            }

        }
        // Section headers are plain Contacts holding only a name and a zimu of g or d. Example:
        // two open groups and one discussion group give rows [header g, open1, open2, header d,
        // discussion1] and sectionPos [0, 3]. With no open groups, the discussion header sits at
        // 0.
        sectionPos.clear();
        newContact.clear();
        if (gList.size() > 0) {
            Contact contact = new Contact();
            contact.setZimu("g");
            contact.setName("我的群");
            newContact.add(contact);
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(gList);
        }
        if (dList.size() > 0) {
            Contact contact = new Contact();
            contact.setZimu("d");
            contact.setName("我的常用讨论组");
            newContact.add(contact);
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(dList);
        }

        if (this != null) {
            // A new adapter is built on each reload from the refilled list and the header
            // positions.
            contactAdapter = new GroupHeaderAdapter(this, newContact, sectionPos);
            sectionlistview.setAdapter(contactAdapter);
        }
    }

}
