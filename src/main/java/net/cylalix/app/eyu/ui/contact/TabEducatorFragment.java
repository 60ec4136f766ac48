/*
 * Shows the staff contact list as a pinned-section list with an index bar. Principals come first
 * under a '#' header, then teachers and other staff are merged, sorted and grouped by initial
 * letter. Becoming visible with no rows starts ContactTask, which reads the cached ContactEducator
 * in the background and shows it. It then posts to USER_CONTACTS with type 3 when there is no
 * cache or the three-hour check fails. Network results also go through setupUI, which rebuilds the
 * shared newContact list. The empty view animates while loading and offers a tap that retries from
 * the network.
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
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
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
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class TabEducatorFragment extends BaseFragment {
    /**
     * Shared instance from newInstance; onDestroyView resets it together with the row list.
     */
    private static TabEducatorFragment fragment;
    private PinnedSectionListView sectionlistview;
    private PinnedHeaderAdapter contactAdapter;
    private EmptyView empty_view;
    /**
     * Row list read by the adapter and the index bar. onDestroyView clears it, so a rebuilt view
     * loads again on the next visible hint.
     */
    private List<Contact> newContact = new ArrayList<Contact>();

    public TabEducatorFragment() {

    }

    public static TabEducatorFragment newInstance() {
        if (fragment == null) {
            fragment = new TabEducatorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "教职工");
            fragment.setArguments(bundle);
        }

        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_contact_view, null);
        return view;
    }

    /**
     * Fragment View切换到前台则调用该方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("TabEducatorFragment isVisibleToUser" + isVisibleToUser);

        if (isVisibleToUser) {

            // Loads only while no rows exist, so switching back to a filled tab does nothing.
            if (newContact != null && newContact.size() == 0) {

                if (empty_view != null) {
                    empty_view.startAnimation();
                }

                // The cache is read off the main thread; onPostExecute decides whether the network
                // is also asked.
                new ContactTask().execute();// 读取缓存
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        fragment = null;
        newContact.clear();
        super.onDestroyView();
    }

    private void initUI() {
        sectionlistview = (PinnedSectionListView) getView().findViewById(R.id.sectionlistview);
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contactItem = (Contact) parent.getAdapter().getItem(
                        position);
                String personId = contactItem.getPersonId();
                // Rows without a person id and the user's own entry do nothing when tapped.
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
                loadNetContact();
            }
        });
    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // Type 3 separates this request from the class tab's type 2 on the same endpoint.
        params.put("type", "3");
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
                    ContactEducator ce = ContactEducator.parseJson(t);
                    if (ce != null) {
                        setupUI(ce);
                    }
                }

                // Runs after every response, including successful ones. setupUI hides the empty
                // view when rows exist, so the retry message appears only when nothing was shown.
                if (empty_view != null
                        && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();

                // The retry message is shown only while the fragment is attached and the empty
                // view is on screen.
                if (!isDetached() && empty_view != null
                        && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }

            }
        });
    }

    /**
     * Builds the flat row list and section positions, then attaches a fresh adapter and index bar.
     */
    private void setupUI(ContactEducator ce) {
        // A late callback after detaching or after the view is gone must not build the list.
        if (isDetached() || getView() == null) {
            return;
        }
        newContact.clear();
        List<Contact> principalList = ce.getmPrincipalList();
        List<Contact> teacherList = ce.getmTeacherList();
        List<Contact> ohterList = ce.getmOtherList();

        // Other staff are appended to the teacher list so that one sort and one grouping pass
        // cover both.
        teacherList.addAll(ohterList);
        // 排序
        Collections.sort(teacherList, ContactEducator.comparator);

        List<Integer> sectionPos = new ArrayList<Integer>();
        // After the principal block pre becomes null, so the first teacher always opens a new
        // section.
        Contact pre = new Contact();
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
            pre = null;
        }
        for (Contact t : teacherList) {
            // A contact with a new letter is added twice, and the first copy's index is recorded
            // as a section position. For example, two principals followed by sorted letters B, B,
            // C give the rows header, P1, P2, B1, B1, B2, C1, C1 with section positions 0, 3 and
            // 6.
            if (pre!=null&&pre.getZimu() != null&& pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }

        // Guards against a late callback after the fragment has detached.
        if (getActivity() != null && !isDetached()) {
            contactAdapter = new PinnedHeaderAdapter(getActivity(), newContact, sectionPos, false);
            sectionlistview.setAdapter(contactAdapter);
            if (contactAdapter.getCount()>0) {
                empty_view.setVisibility(View.GONE);
            }else{
                empty_view.setVisibility(View.VISIBLE);
            }
            empty_view.stopAnimation();
            IndexBarView indexbarView = (IndexBarView) getView().findViewById(R.id.indexbar);
            indexbarView.setData(sectionlistview, newContact, sectionPos);
            sectionlistview.setIndexbarView(indexbarView);
        }

    }

    private class ContactTask extends AsyncTask<Void, Integer, ContactEducator> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected ContactEducator doInBackground(Void... params) {
            ContactEducator contact = (ContactEducator) EyuApplication.I.readObject(ContactEducator.key);
            return contact;
        }

        // 执行完毕后，则更新UI
        @Override
        protected void onPostExecute(ContactEducator result) {
            // A cached result is shown first. The network is then asked when there was no cache or
            // isExistDataCache returns false for three hours (10,800,000 ms).
            if (result != null) {
                setupUI(result);
            }

            long cacheEffectTime = 3 * 60 * 60 * 1000;//缓存有效期三小时
            if (null == result || !EyuApplication.I.isExistDataCache(ContactEducator.key, cacheEffectTime)) {
                loadNetContact();
            }

        }
    }
}
