/*
 * Shows the address book as a sectioned, index-barred list, first from a cached ContactAll and
 * then from the server when needed. ContactTask reads the cache off the UI thread, renders it if
 * present, and calls loadNetContact when there is no cache or it is older than three hours. Both
 * paths end in setupUI, which clears and rebuilds the shared newContact list and its sectionPos
 * indexes (with generatorTeacher for teachers, generatorParentr otherwise) and hands both to the
 * adapter and the index bar. A connectivity receiver registered in initUI and unregistered in
 * onDestroyView shows or hides a button that opens system settings.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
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
import net.cylalix.app.eyu.ui.BaseFragment;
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

public class ContactFragment extends BaseFragment {

    public static final String TAG = ContactFragment.class.getSimpleName();
    /**
     * Shared instance returned by newInstance; onDestroyView resets it to null so the next call
     * builds a new fragment.
     */
    private static ContactFragment contactFragment =null;

    private TextView title;
    private EmptyView empty_view;
    private Button networkTip;
    private PinnedSectionListView sectionlistview;
    private PinnedHeaderAdapter contactAdapter;
    /**
     * Flat list rendered by the adapter: section header rows and contact rows in display order;
     * rebuilt together with sectionPos on every setupUI.
     */
    private List<Contact> newContact = new ArrayList<Contact>();
    private View headerView;

    /**
     * Index in newContact of each section header row, in ascending order, shared with the adapter
     * and the index bar.
     */
    List<Integer> sectionPos = new ArrayList<Integer>();

    TextView con_parent;
    TextView con_teacher;

    public static ContactFragment newInstance() {
        if(contactFragment == null){
            contactFragment = new ContactFragment();
        }
        return contactFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the layout root are not taken
        // from the container.
        View v = inflater.inflate(R.layout.contact_view, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registerReceiver call in initUI; nulling the static instance keeps
        // newInstance from returning a fragment whose view is gone.
        if(broadcastReceiver != null){
            this.getActivity().unregisterReceiver(broadcastReceiver);
        }
        contactFragment = null;
        super.onDestroyView();
    }

    /**
     * Needs getView(), so it runs from onActivityCreated, after onCreateView has inflated the
     * layout; it ends by starting the cache-then-network load.
     */
    void initUI() {
        empty_view = (EmptyView)getView().findViewById(R.id.empty_view);
        empty_view.setVisibility(View.VISIBLE);
        headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.contacts_header, null);
        headerView.findViewById(R.id.con_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublicSubscribedActivity.class);
                startActivity(intent);
            }
        });
        title = (TextView) getView().findViewById(R.id.title);
        title.setText("通讯录");

        con_parent = (TextView)headerView.findViewById(R.id.con_parent);
        con_teacher= (TextView)headerView.findViewById(R.id.con_teacher);
        // Parent and teacher shortcut rows and their icons are shown only when the stored user
        // type is TEACHER.
        if(UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())){
            con_parent.setVisibility(View.VISIBLE);
            con_teacher.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.con_parent_image01).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.con_parent_image02).setVisibility(View.VISIBLE);
        }

        empty_view.startAnimation();
        // Tapping the empty view reruns the whole cache-then-network load.
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                new ContactTask().execute();
            }
        });

        headerView.findViewById(R.id.con_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.con_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ParentActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.con_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeacherActivity.class);
                startActivity(intent);
            }
        });

        sectionlistview = (PinnedSectionListView)getView().findViewById(R.id.con_sectionlistview);
        // Passing false makes the header row unselectable; it takes list position 0, so item
        // positions include it.
        sectionlistview.addHeaderView(headerView, null, false);
        networkTip = (Button)getView().findViewById(R.id.con_networkTip);
        networkTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivity(intent);
            }
        });

        // The receiver updates networkTip on connectivity broadcasts until onDestroyView
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.getActivity().registerReceiver(broadcastReceiver, intentFilter);

        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter from parent is the list's own adapter, which covers the added header
                // view, so position maps to the matching Contact. Section header rows are Contacts
                // too: a letter header is a copy of a real contact and opens it, while the
                // principal/teacher header built in the generators is never given a personId and
                // is ignored by the empty check.
                Contact contactItem = (Contact)((Adapter)parent.getAdapter()).getItem(position);
                String personId = contactItem.getPersonId();
                if(!TextUtils.isEmpty(personId)){
                    // The signed-in user's own row opens the own-profile screen; any other contact
                    // is copied into a User with four fields and passed as the "user" extra.
                    if(personId.equals(EyuPreference.I().getPersonId())){
                        Intent intent = new Intent(getActivity(),UserInfoActivity.class);
                        startActivity(intent);

                    }else{
                        User contact = new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());

                        Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        startActivity(intent);
                    }
                }
            }
        });

        //教育人员不出来
        if(UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType())
                ||UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())
                ||UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())){
            // For educator and visitor types the loading view is hidden at once; the load below
            // still runs for every type.
            empty_view.setVisibility(View.GONE);
        }
        new ContactTask().execute();
    }

    /**
     * Opens the archives screen for the given contact by person id, user type and name.
     */
    void setIntentInfo(Contact contactItem){
        ArchivesGroupUpActivity.launch(getActivity(), contactItem.getPersonId(), contactItem.getUserType(), contactItem.getName());
    }

    private void loadNetContact(){
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // Sends type "2" when the real type is PARENT and "4" otherwise; note this reads
        // getRealType, while the rest of the fragment branches on getUserType.
        if (UserType.PARENT.toString().equals(EyuPreference.I().getRealType())){
            params.put("type", "2");
        }else{
            params.put("type", "4");
        }
        // The userType parameter is added only when a JyUser is stored under "eyu.user".
        JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
        if(user != null){
            params.put("userType", user.getUsertype());
        }

        FinalHttp http = new FinalHttp();
        // 60 * 1000 = 60,000 ms request timeout.
        http.configTimeout(60 * 1000);
        Log.i("url=" + HttpActions.USER_CONTACTS);
        Log.i("params="+params.toString());
        http.post(HttpActions.USER_CONTACTS, params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String t) {
                        Log.d(t);
                        if (!TextUtils.isEmpty(t)) {
                            ContactAll ce = ContactAll.parseJson(t);
                            if(ce != null)
                                setupUI(ce);
                        }
                        // setupUI hides the empty view when it renders, so it is still visible
                        // here only when the body was empty, did not parse, or setupUI returned
                        // early; the retry message is shown then.
                        if(empty_view != null && empty_view.getVisibility() == View.VISIBLE){
                            empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        if(empty_view != null && empty_view.getVisibility() == View.VISIBLE){
                            empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                        }
                    }
                });
    }


    private void setupUI(ContactAll ce) {
    	
    	// A late callback after detach does nothing.
    	if(isDetached()) return ;

        // rebuild from scratch so a second load does not append duplicates
        newContact.clear();
        sectionPos.clear();

        // Teachers get the principal section plus everyone else; all other user types get the
        // teacher section plus parents.
        if(UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())){
            generatorTeacher(ce);
        }else{
            generatorParentr(ce);
        }

        // The callback can arrive after the view is gone; the adapter and index bar are only wired
        // when activity, attachment and view are all present.
        if(getActivity() != null && !isDetached() && getView() != null){
            contactAdapter = new PinnedHeaderAdapter(getActivity(), newContact, sectionPos, true);
            sectionlistview.setAdapter(contactAdapter);
            empty_view.setVisibility(View.GONE);
            IndexBarView indexbarView = (IndexBarView)getView().findViewById(R.id.con_indexbar);
            indexbarView.setData(sectionlistview, newContact, sectionPos);
            sectionlistview.setIndexbarView(indexbarView);
        }
    }

    /**
     * Merges the other, parent and school teacher lists, sorts them with
     * ContactEducator.comparator, and puts the principals first under a synthetic "#" header named
     * "校长". Example: principals [P1,P2] and sorted [A1,A2,B1] with zimu A,A,B give newContact
     * [hdr,P1,P2,A1,A1,A2,B1,B1] and sectionPos [0,3,6].
     */
    void generatorTeacher(ContactAll ce){
        List<Contact> principalList = ce.getmPrincipalList();
        List<Contact> mlContacts = new ArrayList<Contact>();
        mlContacts.addAll(ce.getmOtherList());
        mlContacts.addAll(ce.getmParentList());
        mlContacts.addAll(ce.getmSchoolTeacherList());
        Collections.sort(mlContacts, ContactEducator.comparator);

        Contact pre = new Contact();
        if(principalList!= null && principalList.size() > 0){
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
            pre = null;
        }

        for (Contact t : mlContacts) {
            // pre is cleared after the principals, so a contact whose zimu is "#" opens a section
            // of its own.
            if(pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())){
                newContact.add(t);
            }else{
                // first copy of t serves as the section header row
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
    }

    /**
     * Same layout as generatorTeacher, with a "师"/"老师" header over the teacher list and only the
     * sorted parents after it. Here pre is not cleared after the teacher block, so it keeps zimu
     * "师": a parent whose zimu is also "师" is appended under the teacher header instead of opening
     * its own section.
     */
    void generatorParentr(ContactAll ce){
        List<Contact> teacher = ce.getTeacherList();
        List<Contact> mlContacts = new ArrayList<Contact>();
        mlContacts.addAll(ce.getmParentList());
        Collections.sort(mlContacts, ContactEducator.comparator);

        Contact pre = new Contact();
        if(teacher != null && teacher.size() > 0){
            pre.setZimu("师");
            pre.setName("老师");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(teacher);
        }

        for (Contact t : mlContacts) {
            if(pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())){
                newContact.add(t);
            }else{
                // first copy of t serves as the section header row
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
    }

    /**
     * Reads the cached ContactAll off the UI thread; onPostExecute then decides whether a network
     * refresh is needed.
     */
    private class ContactTask extends AsyncTask<Void, Integer, ContactAll> {

        @Override
        protected ContactAll doInBackground(Void... params) {
            ContactAll contact = (ContactAll)EyuApplication.I.readObject(ContactAll.key);
            return contact;
        }

        @Override
        protected void onPostExecute(ContactAll result) {
            if(result != null){
                // Cached data is shown first, even when stale, so the list is not empty while a
                // refresh runs; a later setupUI clears and replaces it.
                setupUI(result);
            }
            // 3 * 60 * 60 * 1000 = 10,800,000 ms, so a cache older than three hours triggers
            // loadNetContact.
            long cacheEffectTime = 3 * 60 * 60 * 1000;
            if (result == null
                    || !EyuApplication.I.isExistDataCache(
                    ContactAll.key, cacheEffectTime)) {
                // 无缓存或者缓存过期
                loadNetContact();
            }
        }
    }

    /**
     * Hides networkTip when an active network is available; otherwise shows a toast and makes
     * networkTip visible.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if((netInfo != null) && netInfo.isAvailable()){
                    networkTip.setVisibility(android.view.View.GONE);
                }else{
                    ToastUtil.showToast(getActivity(), "没有网络");
                    networkTip.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    };
}
