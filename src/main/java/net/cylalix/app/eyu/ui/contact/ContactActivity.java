/*
 * Shows the user's contacts as a lettered list with pinned section rows, an index bar and a header
 * of links to other screens. initUI wires the views and starts ContactTask, which reads a cached
 * ContactAll off the main thread. onPostExecute renders it and calls loadNetContact when nothing
 * was cached or isExistDataCache rejects it for a three-hour window, and the network reply is
 * rendered again through setupUI. setupUI refills the shared newContact and sectionPos lists,
 * which the adapter and index bar both read. A connectivity receiver, registered in initUI and
 * removed in onDestroy, shows or hides a button that opens system settings.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ContactActivity extends BaseActivity {
    private TextView title;
    private ImageButton leftBtn;
    private PinnedSectionListView sectionlistview;
    private PinnedHeaderAdapter contactAdapter;
    private EmptyView empty_view;
    /**
     * Row list and the indices of the rows that start a section. setupUI refills both together and
     * hands the same objects to the adapter and the index bar, so one must never change without
     * the other.
     */
    private List<Contact> newContact = new ArrayList<Contact>();
    private List<Integer> sectionPos = new ArrayList<Integer>();
    private View headerView;
    private TextView con_parent;
    private TextView con_teacher;
    private Button networkTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view);
        initUI();
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    void initUI() {
        empty_view = (EmptyView) findViewById(R.id.empty_view);
        // The empty view stays visible and animating while data loads, and the success and failure
        // callbacks act on it only while it is still visible.
        empty_view.setVisibility(View.VISIBLE);
        headerView = LayoutInflater.from(this).inflate(R.layout.contacts_header, null);
        headerView.findViewById(R.id.con_public).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, PublicSubscribedActivity.class);
                startActivity(intent);
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("通讯录");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        con_parent = (TextView) headerView.findViewById(R.id.con_parent);
        con_teacher = (TextView) headerView.findViewById(R.id.con_teacher);
        // Parent and teacher entries, with their images, are made visible only for TEACHER users;
        // for other types they keep their layout visibility.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
            con_parent.setVisibility(View.VISIBLE);
            con_teacher.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.con_parent_image01).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.con_parent_image02).setVisibility(View.VISIBLE);
        }
        empty_view.startAnimation();
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Retrying from the empty view runs ContactTask again, so the cache is read before
                // any network request.
                new ContactTask().execute();

            }
        });
        headerView.findViewById(R.id.con_group).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, GroupActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.con_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, ParentActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.con_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, TeacherActivity.class);
                startActivity(intent);
            }
        });

        sectionlistview = (PinnedSectionListView) findViewById(R.id.con_sectionlistview);
        // The header is added with null data and as not selectable, so list positions for contacts
        // start one past it.
        sectionlistview.addHeaderView(headerView, null, false);
        networkTip = (Button) findViewById(R.id.con_networkTip);
        networkTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver field is set by its initializer before onCreate runs, so it is non-null
        // here.
        registerReceiver(broadcastReceiver, mFilter);

        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter is used instead of contactAdapter because, with a header
                // view, list positions count the header row.
                Contact contactItem = (Contact) ((Adapter) parent.getAdapter()).getItem(position);
                String personId = contactItem.getPersonId();
                // Rows with an empty personId open nothing. The user's own id opens their own
                // profile screen.
                if (!TextUtils.isEmpty(personId)) {
                    if (personId.equals(EyuPreference.I().getPersonId())) {
                        Intent intent = new Intent(ContactActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    } else {

                        // For anyone else a User is built from the row's id, name, mobile number
                        // and type, and passed as the "user" extra.
                        User contact = new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());

                        Intent intent = new Intent(ContactActivity.this, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        startActivity(intent);
                    }
                }

            }
        });

        // For EDUCATOR, PVISITOR and VISITOR the loading view is hidden at once. onFailure then
        // finds it gone, so these users get no failure message or retry.
        if (UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType()) || UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())
                || UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
            empty_view.setVisibility(View.GONE);
        }
        new ContactTask().execute();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, which counts as
                // offline here.
                if ((activeNetwork != null) && activeNetwork.isAvailable()) {
                    // 有网络

                    networkTip.setVisibility(View.GONE);

                } else {
                    // 无网络
                    ToastUtil.showToast(ContactActivity.this, "没有网络");
                    networkTip.setVisibility(View.VISIBLE);

                }

            }
        }

    };

    void setIntentInfo(Contact contactItem) {

        // Opens the archive screen for the given row, passing its personId, user type and name.
        ArchivesGroupUpActivity.launch(this, contactItem.getPersonId(), contactItem.getUserType(), contactItem.getName());

    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // The request type is "2" when the real type is PARENT and "4" otherwise. This test uses
        // getRealType, while the rest of the class uses getUserType.
        if (UserType.PARENT.toString().equals(EyuPreference.I().getRealType())) {
            params.put("type", "2");
        } else {
            params.put("type", "4");
        }
        // userType is sent only when a JyUser object is stored under "eyu.user".
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }
        FinalHttp http = new FinalHttp();
        // 60000 ms gives the request a 60-second timeout.
        http.configTimeout(60000);
        Log.i("url=" + HttpActions.USER_CONTACTS);
        Log.i("params=" + params.toString());
        http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                if (!TextUtils.isEmpty(t)) {
                    // If the body is empty or parses to null, the list already shown stays as it
                    // is. The loading view is hidden in every success case.
                    ContactAll ce = ContactAll.parseJson(t);
                    if (ce != null) {
                        setupUI(ce);
                    }
                }
                if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }
            }
        });

    }

    private class ContactTask extends AsyncTask<Void, Integer, ContactAll> {

        @Override
        protected ContactAll doInBackground(Void... params) {
            // The cached object is read in the background, and the result is delivered to
            // onPostExecute on the UI thread.
            ContactAll contact = (ContactAll) EyuApplication.I.readObject(ContactAll.key);
            return contact;
        }

        @Override
        protected void onPostExecute(ContactAll result) {
            if (result != null) {
                setupUI(result);
                empty_view.setVisibility(View.GONE);
            }
            // 3 × 3600 × 1000 = 10,800,000 ms, three hours.
            long cacheEffectTime = 3 * 3600 * 1000;
            // A fresh cache skips the request. A missing or rejected cache shows cached rows
            // first, if any, then fetches, and setupUI replaces them when the reply arrives.
            if (result == null || !EyuApplication.I.isExistDataCache(ContactAll.key, cacheEffectTime)) {
                loadNetContact();
            }
        }

    }

    private void setupUI(ContactAll ce) {
        System.out.println("EyuPreference.I().getUserType()=" + EyuPreference.I().getUserType());
        // rebuild from scratch so cached and network data are not appended twice
        newContact.clear();
        sectionPos.clear();
        // TEACHER and EDUCATOR users get the teacher layout; every other type gets the parent
        // layout.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType()) || UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType())) {
            generatorTeacher(ce);
        } else {
            generatorParentr(ce);
        }
        // A new adapter is built on every call, over the same two list objects.
        contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos, true);
        sectionlistview.setAdapter(contactAdapter);
        IndexBarView indexbarView = (IndexBarView) findViewById(R.id.con_indexbar);
        indexbarView.setData(sectionlistview, newContact, sectionPos);
        sectionlistview.setIndexbarView(indexbarView);
    }

    /**
     * 生成老师通讯录
     * 
     * @param ce
     */
    void generatorTeacher(ContactAll ce) {
        // 获取校长列表
        List<Contact> principalList = ce.getmPrincipalList();
        // Other contacts, parents and school teachers are merged and sorted together. addAll
        // throws if any of these three lists is null.
        List<Contact> mlContacts = new ArrayList<>();
        // 获取其他列表
        mlContacts.addAll(ce.getmOtherList());
        // 获取家长列表
        mlContacts.addAll(ce.getmParentList());
        // 获取老师列表
        mlContacts.addAll(ce.getmSchoolTeacherList());
        // 进行排序
        Collections.sort(mlContacts, ContactEducator.comparator);
        System.out.println("size= " + mlContacts.size());
        // pre holds the contact whose letter opened the current section. While it has no letter,
        // the null check sends the next contact to the section-starting branch.
        Contact pre = new Contact();
        // Principals go first, unsorted, under a made-up row with letter "#" and name "校长". pre
        // then holds "#", so a sorted contact with letter "#" joins that section.
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
        }
        // Example with two principals and sorted letters A, A, B: rows are header, p1, p2, A1, A1,
        // A2, B1, B1, and sectionPos is [0, 3, 6].
        for (Contact t : mlContacts) {
            if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                // The first contact of a new letter is added twice. The position of the first
                // copy, found with indexOf, is recorded as a section start, and the second copy
                // follows as an ordinary row.
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
    }

    /**
     * 生成家长通讯录
     * 
     * @param ce
     */
    void generatorParentr(ContactAll ce) {
        // 获取老师列表
        List<Contact> teacher = ce.getTeacherList();
        // Only parents are sorted, with the same comparator used for the teacher layout.
        // ce.getmParentList() must be non-null.
        List<Contact> mlContacts = new ArrayList<>();
        // 获取家长列表
        mlContacts.addAll(ce.getmParentList());
        Collections.sort(mlContacts, ContactEducator.comparator);

        Contact pre = new Contact();
        // Teachers go first, unsorted, under a made-up row with letter "师" and name "老师". When
        // there are no teachers, pre has no letter set and the first parent starts a section.
        if (teacher != null && teacher.size() > 0) {
            pre.setZimu("师");
            pre.setName("老师");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(teacher);

        }

        for (Contact t : mlContacts) {
            if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                // As in generatorTeacher, a new letter adds the contact twice and records the
                // first copy's index in sectionPos.
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }

    }

}
