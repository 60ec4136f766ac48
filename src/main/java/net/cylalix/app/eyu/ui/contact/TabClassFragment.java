/*
 * Shows the class contact list as a pinned-section list with an index bar: for a parent user,
 * teachers come first under one header, then parents grouped by initial letter. Rows come either
 * from a cached ContactClass read through EyuApplication or from a POST to USER_CONTACTS with type
 * 2. Both paths end in setupUI, which rebuilds the shared newContact list and its section
 * positions. Becoming visible with no rows calls loadContact, which shows a usable cache at once
 * and refetches when the three-hour check fails. The empty view animates while loading and, after
 * a failure, offers a tap that retries from the network.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * 联系人页面
 */
public class TabClassFragment extends BaseFragment {
    /**
     * Single shared instance returned by newInstance; onDestroyView clears it so the next call
     * builds a new fragment.
     */
    private static TabClassFragment fragment;
    private PinnedSectionListView sectionlistview;
    private PinnedHeaderAdapter contactAdapter;
    private EmptyView empty_view;
    /**
     * Flat row list read by the adapter and the index bar, with header rows mixed among contacts.
     * Whether it is empty decides if becoming visible starts a load.
     */
    private List<Contact> newContact = new ArrayList<Contact>();

    public TabClassFragment() {

    }

    /**
     * An existing instance is returned as is, so the title argument is fixed by the user type at
     * the time of first creation.
     */
    public static TabClassFragment newInstance() {
        if (fragment == null) {
            fragment = new TabClassFragment();
            Bundle bundle = new Bundle();
            String userType = EyuPreference.I().getUserType();
            // Parents see the tab titled 班成员; every other user type sees 家长.
            if (userType.equals(UserType.PARENT.toString())) {
                bundle.putString("title", "班成员");
            } else {
                bundle.putString("title", "家长");
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Fragment View切换到前台则调用该方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("TabClassFragment isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {

            // Loads only while nothing has been shown, so returning to the tab after a successful
            // load does not fetch again.
            if (newContact != null && newContact.size() == 0) {

                // The hint can arrive before onActivityCreated has looked up the empty view, hence
                // the null check.
                if (empty_view != null) {
                    empty_view.startAnimation();
                }

                loadContact();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        // Reloads here only when the instance kept rows from an earlier view; otherwise the first
        // load comes from setUserVisibleHint.
        if (newContact != null && newContact.size() > 0) {
            loadContact();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_contact_view, null);
        return view;
    }

    @Override
    public void onDestroyView() {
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
                // Rows without a person id and the user's own entry open nothing when tapped.
                if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtra("contact", contactItem);
                    startActivity(intent);
                }
            }
        });

        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Tapping the empty view retries straight from the network and skips the cache.
                loadNetContact();
            }
        });
        empty_view.startAnimation();
    }

    private void loadContact() {
        // 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms.
        long cacheEffectTime = 3 * 60 * 60 * 1000;//缓存有效期三小时
        ContactClass contact = (ContactClass) EyuApplication.I.readObject(ContactClass.key);
        // A cache counts only when its parent list is non-empty; otherwise the network is asked
        // directly. A usable cache is shown first, then refreshed when isExistDataCache returns
        // false for the three-hour window.
        if (null != contact && contact.getmParentList().size() > 0) {
            setupUI(contact);
            if (!EyuApplication.I.isExistDataCache(ContactClass.key, cacheEffectTime)) {
                loadNetContact();
            }
        } else {
            loadNetContact();
        }
    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // Type 2 separates this request from TabEducatorFragment's type 3 on the same endpoint.
        params.put("type", "2");
        // userType is sent only when a JyUser is stored under eyu.user.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }
        FinalHttp http = new FinalHttp();
        http.configTimeout(60 * 1000);
        http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {
            // 这里执行网络访问请求前的逻辑，例如：进度对话框的显示
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                if (!TextUtils.isEmpty(t)) {
                    // An empty body or a null parse result only stops the animation and leaves any
                    // rows already shown in place.
                    ContactClass cp = ContactClass.parseJson(t);
                    if (cp != null) {
                        setupUI(cp);
                    } else {
                        empty_view.stopAnimation();
                    }
                } else {
                    empty_view.stopAnimation();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // No failure message is shown once the fragment is detached.
                if (!isDetached()) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }
            }
        });
    }


    private void setupUI(ContactClass cp) {
        // Rebuilds from scratch, so a cache pass followed by a network pass replaces the rows
        // rather than duplicating them.
        newContact.clear();
        List<Contact> teacher = cp.getmTeacherList();
        List<Contact> parent = cp.getmParentList();
        List<Integer> sectionPos = new ArrayList<Integer>();
        // pre holds the contact that opened the current letter section. For a parent user, a '#'
        // header named 教师 goes before all teachers, then pre is reset to a fresh Contact before
        // parents are grouped.
        Contact pre = new Contact();
        String userType = EyuPreference.I().getUserType();
        if (userType.equals(UserType.PARENT.toString())) {
            pre.setZimu("#");
            pre.setName("教师");
            newContact.add(pre);
            // indexOf returns the header's own position, which is the index just appended.
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(teacher);
            pre = new Contact();
        }

        for (Contact p : parent) {
            // A parent whose letter matches pre's joins the current section. Otherwise it is added
            // twice, and the index of the first copy is recorded as a section position. For
            // example, parents with letters A, A, B give rows A1, A1, A2, B1, B1 with section
            // positions 0 and 3. For a parent user, both positions are shifted by the teacher
            // block.
            if (pre!=null&&p.getZimu().equals(pre.getZimu())) {
                newContact.add(p);
            } else {
                newContact.add(p);
                sectionPos.add(newContact.indexOf(p));
                newContact.add(p);
                pre = p;
            }
        }

        // The network callback can arrive after the view is gone. The adapter and index bar are
        // attached only while the activity and view exist, but newContact is rebuilt either way.
        if (getActivity() != null && !isDetached() && getView() != null) {
            contactAdapter = new PinnedHeaderAdapter(getActivity(), newContact, sectionPos, true);
            sectionlistview.setAdapter(contactAdapter);
            if (contactAdapter.getCount() > 0) {
                empty_view.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.VISIBLE);
            }
            empty_view.stopAnimation();
            IndexBarView indexbarView = (IndexBarView) getView().findViewById(R.id.indexbar);
            // The index bar gets the same row list and section positions so its entries map onto
            // the same rows as the list.
            indexbarView.setData(sectionlistview, newContact, sectionPos);
            sectionlistview.setIndexbarView(indexbarView);
        }
    }

}
