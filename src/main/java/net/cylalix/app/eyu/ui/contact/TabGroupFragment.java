/*
 * Lists the user's groups from the local greenDAO database in up to two pinned sections: open
 * groups under 我的群, then discussion groups under 我的常用讨论组. Tapping a group opens a group chat.
 * GroupTask runs shownGroups off the main thread and passes the result to setupUI, and when the
 * query returns nothing it also starts a MsgGroupTask. The task runs when the empty view is tapped
 * and when an EventBus Bundle with contact_key 3 arrives. Receiving those events depends on the
 * registration made in onActivityCreated and removed in onDestroyView. The instance is shared
 * through a static field that is reset when the view is destroyed.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * 群组页面
 */
public class TabGroupFragment extends BaseFragment {
    /**
     * Shared instance from newInstance; onDestroyView clears it.
     */
    private static TabGroupFragment fragment;
    private PinnedSectionListView sectionlistview;
    private GroupHeaderAdapter contactAdapter;
    private EmptyView empty_view;
    /**
     * Row list read by the adapter; setupUI clears and refills it on each load.
     */
    private List<Contact> newContact = new ArrayList<Contact>();

    public TabGroupFragment() {

    }

    public static TabGroupFragment newInstance() {
        if (fragment == null) {
            fragment = new TabGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "群组");
            fragment.setArguments(bundle);
        }

        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers before initUI so Bundle events reach onEventBackgroundThread; onDestroyView
        // unregisters to match.
        EventBus.getDefault().register(this);
        initUI();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_contact_view, null);
        return view;
    }

    /**
     * EventBus calls this on a background thread for each posted Bundle. Only contact_key 3
     * reloads; a missing key reads as 0 and is ignored.
     */
    public void onEventBackgroundThread(Bundle bundle) {
        if (null != bundle) {
            int contact_key = bundle.getInt("contact_key");
            if (contact_key == 3) {
                System.out.println("vae");
                new GroupTask().execute(8L);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the static instance is dropped, so events stop reaching a fragment
        // that has no view.
        EventBus.getDefault().unregister(this);
        newContact.clear();
        fragment = null;
        super.onDestroyView();
    }

    private void initUI() {
        sectionlistview = (PinnedSectionListView) getView().findViewById(R.id.sectionlistview);
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contactItem = (Contact) parent.getAdapter().getItem(position);
                String personId = contactItem.getPersonId();
                // A group's id is stored as the row's personId, so it becomes the chatId. The
                // intent also carries isGroup 1, an empty chatUserType and the open flag.
                if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chatId", personId);
                    String realName = contactItem.getName();
                    intent.putExtra("chatName", realName);
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isOpen", contactItem.isOpen());
                    intent.putExtra("isGroup", 1);
                    TabGroupFragment.this.startActivity(intent);
                }
            }
        });

        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Retry reads the local database again; it does not call the network directly.
                new GroupTask().execute(8L);
            }
        });
    }

    /**
     * Turns each Group into a Contact row, splits the rows by isOpen, then lays out at most two
     * sections, each header followed by its rows.
     */
    private void setupUI(List<Group> groups) {
        List<Integer> sectionPos = new ArrayList<Integer>();
        List<Contact> gList = new ArrayList<Contact>();
        List<Contact> dList = new ArrayList<Contact>();
        Contact contact;
        HanziConver inst = HanziConver.getInst(EyuApplication.I);// 获取实例
        for (Group g : groups) {
            Contact item = new Contact();
            String name = g.getGroupName();
            String personId = g.getGroupId();
            int isGroup = 1;
            boolean isOpen = g.getIsOpen();
            String sectionName = isOpen ? "我的群" : "我的常用讨论组";
            // The pinyin comes from the section name, not the group name, so every row in a
            // section shares one pinyin and one letter. The first character, upper-cased, becomes
            // zimu; an empty pinyin is kept as is.
            String pinYin = inst.getPinYinFromFile(sectionName)[0].toUpperCase(Locale.getDefault());
            String zimu;
            if (pinYin.length() > 0) {
                zimu = pinYin.substring(0, 1);
            } else {
                zimu = pinYin;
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

        // sectionPos is already empty here. newContact is cleared so that repeated loads replace
        // the rows rather than appending to them.
        sectionPos.clear();
        newContact.clear();
        if (gList.size() > 0) {
            contact = new Contact();
            // Headers use the fixed letters g and d. For example, two open groups and one
            // discussion group give rows header-g, G1, G2, header-d, D1 with section positions 0
            // and 3.
            contact.setZimu("g");
            contact.setName("我的群");
            newContact.add(contact);
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(gList);
        }
        if (dList.size() > 0) {
            contact = new Contact();
            contact.setZimu("d");
            contact.setName("我的常用讨论组");
            newContact.add(contact);
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(dList);
        }
        // The empty view's visibility is handled by GroupTask, not here.
        if (getActivity() != null && !isDetached()) {
            contactAdapter = new GroupHeaderAdapter(getActivity(), newContact, sectionPos);
            sectionlistview.setAdapter(contactAdapter);
        }
    }

    /**
     * The groups the group lists show. Only open groups, or discussion groups with Often equal to
     * 1, are listed. Sorting by IsOpen descending puts open groups first.
     */
    public static List<Group> shownGroups() {
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        GroupDao groupsDao = daoSession.getGroupDao();
        QueryBuilder<Group> gQb = groupsDao.queryBuilder();
        // The or clause limits the list to open groups and groups with Often equal to 1. setupUI
        // splits the rows by isOpen itself, so the sections do not depend on this ordering.
        gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
        gQb.orderDesc(GroupDao.Properties.IsOpen);
        List<Group> list = gQb.list();
        return list;
    }

    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected List<Group> doInBackground(Long... params) {
            return shownGroups();
        }

        @Override
        protected void onPreExecute() {
        }

        // 执行完毕后，则更新UI
        @Override
        protected void onPostExecute(List<Group> result) {
            // All UI work is skipped once the fragment is detached.
            if (!isDetached()) {
                if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation();
                }

                // When groups exist, the rows are shown and the empty view is hidden. An empty
                // result clears the list to zero rows, and a null one leaves it as it was. Either
                // way MsgGroupTask is started with the activity and 1, and the empty view keeps
                // its visibility.
                if (result != null && result.size() > 0) {
                    setupUI(result);
                    empty_view.setVisibility(View.GONE);
                } else {
                    if (result != null) {
                        setupUI(result);
                    }
                    Log.e("开始获取群组列表");
                    MsgGroupTask msgGroupTask = new MsgGroupTask(getActivity(), 1);
                    msgGroupTask.postMsg();
                }
            }
        }
    }

}
