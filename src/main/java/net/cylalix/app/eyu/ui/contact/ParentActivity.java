/*
 * Lists the parent contacts returned for the signed-in person under pinned letter headers with an
 * index bar, and lets the title act as a class filter. initUI wires the list and empty view and
 * starts loadNetContact, which posts to the contacts endpoint. On success the parsed ContactClass
 * is kept in contact and drawn by setupUI. On each onResume, after a 500 ms delay, the filter
 * popup and the class entries are built from the cached user's classes. Choosing a class redraws
 * the list through setupUI2 from the stored contact without another request, and the 全部班级 entry
 * returns to the full list.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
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
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * 家长
 */
public class ParentActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView title;
    private PinnedSectionListView sectionlistview;
    private EmptyView empty_view;
    private PinnedHeaderAdapter contactAdapter;
    private List<Contact> newContact;
    /**
     * Last parsed response. The class filter reads from it rather than refetching, so filtering
     * works on whatever the latest successful parse stored.
     */
    ContactClass contact;
    JyUser jyUser;
    /**
     * Class entries that initClass builds from mClassEntities. The title click builds a separate
     * list of its own.
     */
    List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
    private ListView expandListView;
    private PopupWindow mFilterPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);

        // The cached user is read once here and later supplies the class list to initClass.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initUI();

    }

    private void initUI() {
        showDialog();
        findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("");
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
                // The tapped row is a Contact from newContact, and that includes the duplicated
                // header rows.
                Contact user = (Contact) ((Adapter) parent.getAdapter()).getItem(position);
                String chatId = user.getPersonId();
                if (TextUtils.isEmpty(chatId)) {
                    return;
                }
                // Any row other than the user's own opens OtherUserInfoActivity with a User built
                // from the row's id, name, mobile number and type.
                if (chatId.equals(EyuPreference.I().getPersonId())) {
                    // 自己
                    Intent intent = new Intent(ParentActivity.this, UserInfoActivity.class);
                    startActivity(intent);

                } else {
                    User chatUser = new User();
                    chatUser.setPersonId(user.getPersonId());
                    chatUser.setName(user.getName());
                    chatUser.setMobnum(user.getMobnum());
                    chatUser.setUserType(user.getUserType());
                    Intent intent = new Intent(ParentActivity.this, OtherUserInfoActivity.class);
                    intent.putExtra("user", chatUser);
                    startActivity(intent);
                }

            }
        });

        empty_view = (EmptyView) findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Tapping the empty view repeats the network load.
                loadNetContact();
            }
        });
        empty_view.startAnimation();

        loadContact();
    }

    private void loadContact() {
        loadNetContact();
    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        // The request carries the person id, type 1, and the cached user type when a user object
        // is stored. The timeout is 60000 ms.
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("type", "1");
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }
        FinalHttp http = new FinalHttp();
        http.configTimeout(60000);
        http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String t) {

                Log.d(t);
                // An empty body, or one ContactClass cannot parse, ends the dialog and the
                // animation but leaves the list already shown untouched.
                if (!TextUtils.isEmpty(t)) {
                    contact = ContactClass.parseJson(t);
                    if (contact != null) {
                        setupUI(contact);
                    } else {
                        dismissdialog();
                        empty_view.stopAnimation();
                    }
                } else {
                    dismissdialog();
                    empty_view.stopAnimation();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the empty view shows a retry message and is made visible, so a tap on
                // it can call loadNetContact again.
                dismissdialog();
                empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                empty_view.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupUI(ContactClass cp) {
        dismissdialog();
        // Contacts are grouped by zimu in the order received. Only consecutive rows with the same
        // letter share a section, so a letter that reappears later starts a new section.
        List<Contact> parent = cp.getmParentList();

        List<Integer> sectionPos = new ArrayList<Integer>();
        Contact pre = new Contact();
        EyuPreference.I().getUserType();


        newContact = new ArrayList<Contact>();
        // Example: A1 and A2 (zimu A) followed by B1 (zimu B) give newContact [A1, A1, A2, B1, B1]
        // and sectionPos [0, 3].
        for (Contact p : parent) {
            if (pre != null) {
                if (p.getZimu().equals(pre.getZimu())) {
                    newContact.add(p);
                    continue;
                }
            }
            // The first contact of each new letter is added twice. The first copy is the header
            // row, and its index goes into sectionPos; the second copy is its ordinary row.
            newContact.add(p);
            sectionPos.add(newContact.indexOf(p));
            newContact.add(p);
            pre = p;
        }

        contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos, false);

        sectionlistview.setAdapter(contactAdapter);

        // The empty view is hidden only when the adapter reports rows.
        if (contactAdapter.getCount() > 0)
            empty_view.setVisibility(View.GONE);
        else
            empty_view.setVisibility(View.VISIBLE);

        empty_view.stopAnimation();

        // The index bar gets the same rows and header positions, so its letters jump to the
        // matching headers.
        IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
        indexbarView.setData(sectionlistview, newContact, sectionPos);
        sectionlistview.setIndexbarView(indexbarView);
    }

    // 按班级显示

    private void setupUI2(ContactClass cp, String classId) {
        dismissdialog();
        // Id -1 is the 全部班级 entry built in initTitleFilter, and it redraws the unfiltered list
        // from contact.
        if (!classId.equals("-1")) {
            List<Contact> parent = cp.getmParentList();

            // Only parents whose class id equals the chosen id are kept. They are then grouped
            // exactly as in setupUI, header copies included.
            List<Contact> mtempParent = new ArrayList<Contact>();
            for (Contact contact : parent) {
                if (classId.equals(contact.getClassid())) {
                    mtempParent.add(contact);
                }
            }
            List<Integer> sectionPos = new ArrayList<Integer>();
            Contact pre = new Contact();
            EyuPreference.I().getUserType();


            newContact = new ArrayList<Contact>();
            for (Contact p : mtempParent) {
                if (pre != null) {
                    if (p.getZimu().equals(pre.getZimu())) {
                        newContact.add(p);
                        continue;
                    }
                }
                newContact.add(p);
                sectionPos.add(newContact.indexOf(p));
                newContact.add(p);
                pre = p;
            }

            contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos, false);

            sectionlistview.setAdapter(contactAdapter);

            if (contactAdapter.getCount() > 0)
                empty_view.setVisibility(View.GONE);
            else
                empty_view.setVisibility(View.VISIBLE);

            empty_view.stopAnimation();

            IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
            indexbarView.setData(sectionlistview, newContact, sectionPos);
            sectionlistview.setIndexbarView(indexbarView);
        } else {
            setupUI(contact);
        }

    }

    private void initFilterMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View menuView = inflater.inflate(R.layout.archives_filter_panel, null);

        expandListView = (ListView) menuView.findViewById(R.id.listView1);
        // The popup fills the screen. The list inside is the visible menu, and the rest of the
        // panel catches taps that close it.
        mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        expandListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The first press of menu or back closes an open popup. The key event is still
                // reported as unhandled.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0) {
                    if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.dismiss();
                        return false;
                    }
                }
                return false;
            }
        });
        mFilterPopupWindow.setTouchable(true);
        mFilterPopupWindow.setFocusable(true);
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View lmlineview = menuView.findViewById(R.id.listView1);
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect_lmlineview = new Rect();

                lmlineview.getHitRect(rect_lmlineview);
                // A touch released outside the list's bounds closes the popup. Every touch on the
                // panel is consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!rect_lmlineview.contains(x, y)) {
                        if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                            mFilterPopupWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });

        mFilterPopupWindow.setOutsideTouchable(true);

        // 防止虚拟软键盘被弹出菜单遮住
        mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFilterPopupWindow.update();

        // Closing the popup, whether by a choice or by a tap outside, restores the closed-filter
        // icon on the title.
        mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_zone_filter);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });


    }

    private List<ClassEntity> mClassEntities;

    private void initClass() {
        // Each class of the cached user becomes an entry holding the class id and name.
        mClassEntities = ClassEntitysManager.paserClassEntities(jyUser.getClassEntitys());
        for (ClassEntity classEntity : mClassEntities) {
            ArchivesFilter archivesFilter = new ArchivesFilter();
            archivesFilter.setId(classEntity.getClassId());
            archivesFilter.setName(classEntity.getClassName());
            archivesFilters.add(archivesFilter);
        }
        // showFilterMenu sets the up arrow first. initTitleFilter then replaces it with the
        // closed-filter icon and installs the title click.
        showFilterMenu(archivesFilters);
        initTitleFilter();
    }

    private void showFilterMenu(final List<ArchivesFilter> archivesFilters) {
        ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, archivesFilters);
        // Taps index into the list passed here, so the adapter and the click handler share the
        // same list.
        expandListView.setAdapter(adapter);
        expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFilterPopupWindow.dismiss();
                onClickFilter(archivesFilters.get(position).getName(), archivesFilters.get(position).getId());
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.icon_zone_filter_up);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Sets the title to the chosen class name and redraws from the stored contact. The title text
     * later decides which entry the menu leaves out.
     */
    void onClickFilter(String titleName, String id) {
        System.out.println("id=" + id);
        title.setText(titleName);

        setupUI2(contact, id);
    }

    void initTitleFilter() {
        title.setBackgroundResource(R.drawable.button_selector);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_zone_filter);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is rebuilt on every title tap from mClassEntities plus 全部班级 (id -1),
                // leaving out the entry whose name matches the current title. Example: classes 一班
                // and 二班 with the title 全部班级 show only 一班 and 二班.
                List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
                List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
                for (ClassEntity classEntity : mClassEntities) {
                    ArchivesFilter archivesFilter = new ArchivesFilter();
                    archivesFilter.setId(classEntity.getClassId());
                    archivesFilter.setName(classEntity.getClassName());
                    archivesFilters.add(archivesFilter);
                }

                ArchivesFilter archivesAllFilter = new ArchivesFilter();
                archivesAllFilter.setId("-1");
                archivesAllFilter.setName("全部班级");
                archivesFilters.add(archivesAllFilter);
                for (int i = 0; i < archivesFilters.size(); i++) {
                    if (!archivesFilters.get(i).getName().equals(title.getText().toString())) {
                        archivesFilterstemp.add(archivesFilters.get(i));
                    }
                }
                showFilterMenu(archivesFilterstemp);
                mFilterPopupWindow.showAsDropDown(title);
            }
        });
        // The first time through, the empty title set in initUI becomes 全部班级, matching the
        // unfiltered list.
        if (TextUtils.isEmpty(title.getText())) {
            title.setText("全部班级");
        }

    }

    @Override
    protected void onResume() {
        // The menu and class entries are set up 500 ms after each resume. initFilterMenu must run
        // first, because initClass, through showFilterMenu, uses the popup and its list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initFilterMenu();
                initClass();
            }
        }, 500);

        super.onResume();
    }
}
