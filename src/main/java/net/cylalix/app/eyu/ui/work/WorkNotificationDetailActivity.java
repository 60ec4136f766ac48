/*
 * Shows one class homework notice and lets teachers see who has confirmed it, and lets parents
 * confirm it. The notice arrives either as a serialized item in the launch intent or, for a
 * message launch, by id through a network request; either way initViews then builds the title,
 * bottom bar, header and scrollable content in that order. The header needs the notice item and
 * the class chosen in initParams or initData, and the bottom bar must be built before the submit
 * count sets its visibility. The confirmed-name list in mConfirmItems is filled by
 * requestAlreadyComfirmData and extended locally after a successful parent confirmation. Both
 * paths redraw the count and the name grid from that list.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.HomeWorUncommitkItem;
import net.cylalix.app.eyu.entity.HomeWorkUncommitList;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.NewHomeWorkItem;
import net.cylalix.app.eyu.entity.NewHomeworkList;
import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.entity.WorkClassInfoBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.HomeWorkNotificationConfirmManager;
import net.cylalix.app.eyu.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.NewHomeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.FlowLayout;
import net.cylalix.app.eyu.widget.TextImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通知作业详情界面
 */
public class WorkNotificationDetailActivity extends BaseActivity {
    /**
     * Display name paired with ALL_CLASS_ID in the title and in the first row of the class filter;
     * showFilterMenu compares names, so this text also decides whether a filter choice counts as a
     * change.
     */
    private static final String ALL_CLASS = "全部班级";

    /**
     * Intent action set by launchFromMessage; initData branches on it to fetch the notice by id
     * instead of reading a serialized item.
     */
    public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";

    /**
     * Class id meaning "every class of this notice"; setSubmitNumView sums all classes when
     * mClassId holds it, and requests pass it on unchanged.
     */
    public static final String ALL_CLASS_ID = "0";

    private LayoutInflater mInflater;
    private PullToRefreshScrollView mScrollView;
    /** 上部分头布局 */
    private LinearLayout mTopLayout;
    /** 已确认头布局 */
    private View mHeaderLayout;
    private TextView mHeaderTeacherNameTv;
    private TextImageView mHeaderDescTv;
    private TextView mHeaderSubmitNumTv;
    private TextView mHeaderDateTv;
    /** 附件包 */
    private LinearLayout mExtraLayout;

    /** 未确认 */
    private FlowLayout mUnComfirmLayout;

    private PopupWindow mFilterPopupWindow;
    private ListView mExpandListView;

    /** 标题 */
    private TextView mTitleTv;
    /** 底部布局 */
    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomTeacherLayout;
    private RelativeLayout mBottomParentLayout;
    private Button mUnConfirmBtn;
    private Button mConfirmBtn;

    /**
     * Logged-in user read from application storage in initParams; onBack reads its type again to
     * pick the main screen tab.
     */
    private JyUser mJyUser;
    /**
     * Null for a plain launch and ACTION_START_FROM_MESSAGE for a message launch; any other action
     * leaves the screen unbuilt.
     */
    private String mAction;
    /** 用户类型（家长、学生、老师） */
    private String mUserType;
    /** 用户id，（家长为orhcid，学生为本人id） */
    private String mUserId;
    private String mUserName;
    /** 班级id */
    private String mClassId;
    /** 班级名称 */
    private String mClassName;
    /**
     * The notice being shown, either from the launch intent or from the first item of a detail
     * request; header, bottom bar, confirm request and event bundle all read it.
     */
    private NewHomeWorkItem mNewHomeWorkItem;
    private List<NewWorkExtraBean> mNewWorkExtraBeanList;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Optional intent extra naming the screen to open when leaving; onBack recognises only
     * "MainActivity" and "MessageListActivity".
     */
    private String nextActivity;

    /**
     * Confirmed students for the current class, replaced wholesale on each list response and
     * appended to after a successful parent confirmation; its size is the count shown in the
     * header.
     */
    private List<HomeWorUncommitkItem> mConfirmItems = new ArrayList<HomeWorUncommitkItem>();

    /**
     * Normal entry point: passes the whole notice so initData can build the views at once without
     * a request.
     */
    public static void launch(Context context, NewHomeWorkItem homeWorkItem) {
        Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
        intent.putExtra("NewHomeWorkItem", homeWorkItem);
        context.startActivity(intent);
    }

    /**
     * Entry point from a message, where only the notice id and a class id are known; initData sees
     * the action and loads the notice first.
     */
    public static void launchFromMessage(Context context, String hwId, String cid) {
        Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
        intent.setAction(ACTION_START_FROM_MESSAGE);
        intent.putExtra("HwId", hwId);
        intent.putExtra("Cid", cid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_notification_detail_activity);
        // initParams must run first because initData reads the user type and may overwrite the
        // class chosen there.
        initParams();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Per-class data of the notice; more than one entry turns the teacher's title into a class
     * filter.
     */
    private List<WorkClassInfoBean> mClassInfoList;

    /**
     * Reads the stored user, then picks whose id and name this screen acts for and which class a
     * parent or student sees. A parent acts for the first child in the parsed child list; if that
     * list is null or empty the parent's own id and name stay. Teachers get no class here; it
     * comes from the notice in initData or the detail response.
     */
    private void initParams() {
        mInflater = LayoutInflater.from(this);
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();
        Log.e("peng", "initParams, mUserId=" + mUserId);

        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> childList = JyUserPaserManager.parser(mJyUser.getChilds());
            if (childList != null && childList.size() != 0) {
                JyUser childJyUser = childList.get(0);
                mUserId = childJyUser.getPersonid();// 取小孩的id
                mUserName = childJyUser.getName();// 取小孩的名字
            }
        }

        // Parents and students always view the first class of the user's class list; with no
        // classes mClassId stays null.
        if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
            List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
            if (classEntities != null && !classEntities.isEmpty()) {
                mClassId = classEntities.get(0).getClassId();
                mClassName = classEntities.get(0).getClassName();
            }
        }
    }

    /**
     * Chooses the loading path from the intent action. Without an action the views are built at
     * once from the serialized item; with the message action only the title is set up and the rest
     * waits for requestDetailData. For a teacher, one class on the notice becomes the current
     * class and two or more start on all classes, e.g. three classes give id "0" and the title
     * "全部班级".
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            
            nextActivity = intent.getStringExtra("nextActivity");

            if (mAction == null) {
                mNewHomeWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("NewHomeWorkItem");
                mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
                mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
                if (mClassInfoList != null && !mClassInfoList.isEmpty()) {
                    if (mUserType.equals(UserType.TEACHER.toString())) {
                        if (mClassInfoList.size() == 1) {
                            mClassId = mClassInfoList.get(0).getCid();
                            mClassName = mClassInfoList.get(0).getcName();
                        } else if (mClassInfoList.size() > 1) {
                            mClassId = ALL_CLASS_ID;
                            mClassName = ALL_CLASS;
                        }
                    }
                }

                initViews();
            } else if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
                String hwId = intent.getStringExtra("HwId");
                String cid = intent.getStringExtra("Cid");

                // The title is needed while the request runs; initViews calls initTitleView again
                // once the notice arrives, which rebuilds the filter popup and title.
                initTitleView();
                // Asks with class "0" and the message's class id; the response replaces
                // mNewHomeWorkItem and then builds the screen.
                requestDetailData(mUserId, ALL_CLASS_ID, hwId, cid);
            }
        }
    }

    /**
     * Order matters: initBottomView must find the bottom layouts before initHeaderView's submit
     * count toggles mBottomLayout, and initListView adds the header view created by
     * initHeaderView.
     */
    private void initViews() {
        initTitleView();
        initBottomView();
        initHeaderView();
        initListView();
    }

    /**
     * Teachers see the class name as the title, and it becomes a drop-down filter only when the
     * notice covers more than one class; parents and students see a fixed "作业通知" title.
     */
    private void initTitleView() {
        mTitleTv = (TextView) findViewById(R.id.title);

        initFilterMenu();
        if (mUserType.equals(UserType.TEACHER.toString())) {
            if (mClassInfoList != null && mClassInfoList.size() > 1) {
                mTitleTv.setText(mClassName);
                mTitleTv.setBackgroundResource(R.drawable.button_selector);
                mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.icon_zone_filter), null);
                mTitleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter rows are the notice's classes with an all-classes row
                        // inserted at position 0, e.g. two classes give three rows: all, first
                        // class, second class.
                        List<ArchivesFilter> filters = new ArrayList<ArchivesFilter>();
                        for (WorkClassInfoBean bean : mClassInfoList) {
                            ArchivesFilter filter = new ArchivesFilter();
                            filter.setId(bean.getCid());
                            filter.setName(bean.getcName());
                            filters.add(filter);
                        }
                        ArchivesFilter allClassFilter = new ArchivesFilter();
                        allClassFilter.setId(ALL_CLASS_ID);
                        allClassFilter.setName(ALL_CLASS);
                        filters.add(0, allClassFilter);

                        showFilterMenu(filters, true);
                    }
                });
            } else {
                mTitleTv.setText(mClassName);
            }
        } else {
            mTitleTv.setText("作业通知");
        }

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Opens the screen named by nextActivity, if any, then always finishes this one. For the main
     * screen students land on tab 0 and everyone else on tab 1; an unknown name just finishes.
     */
    void onBack() {
        if (!TextUtils.isEmpty(nextActivity)) {
            if(nextActivity.equals("MainActivity"))
            {
                Intent intent = new Intent(this, MainActivity.class);
                if(mJyUser.getUsertype().equals(UserType.STUDENT.toString()))
                    intent.putExtra("tabIndex", 0);
                else
                    intent.putExtra("tabIndex", 1);
                startActivity(intent);	
            }
            else if(nextActivity.equals("MessageListActivity"))
            {
                Intent intent = new Intent(this, MessageListActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * 初始化周围点击Menu
     */
    private void initFilterMenu() {
        // Builds the class filter popup once per initTitleView call; showFilterMenu fills its list
        // each time it opens.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menuView = inflater.inflate(R.layout.archives_filter_panel, null);
        mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
        // The popup covers the whole window so the touch listener below can treat any tap outside
        // the list as a request to close.
        mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        mExpandListView.setOnKeyListener(new View.OnKeyListener() {// 如果popupwindow中有listview则也要添加此监听事件.
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returning false lets the key event go on to normal handling after the
                        // popup is dismissed.
                        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                                && event.getRepeatCount() == 0 && mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                            mFilterPopupWindow.dismiss();
                        }
                        return false;
                    }
                });

        mFilterPopupWindow.setTouchable(true);
        mFilterPopupWindow.setFocusable(true);
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View view = menuView.findViewById(R.id.listView1);
                int y = (int) event.getY();
                int x = (int) event.getX();
                Rect r = new Rect();
                view.getHitRect(r);
                // Only a finger lift outside the list's hit rectangle closes the popup; returning
                // true consumes every touch on the backdrop.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!r.contains(x, y)) {
                        if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                            mFilterPopupWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });
        mFilterPopupWindow.setOutsideTouchable(true);
        mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFilterPopupWindow.update();
        // Restores the downward filter arrow whenever the popup closes, undoing the up arrow set
        // by showFilterMenu.
        mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.icon_zone_filter), null);
            }
        });
    }
    /**
     * Fills the popup with the given filters and shows it under the title. A row tap closes the
     * popup and, when the row's name differs from the current class name, stores the new class and
     * reloads the confirmed list for it; picking the current class does nothing.
     */
    private void showFilterMenu(List<ArchivesFilter> archivesFilters, boolean isClass) {
        ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, archivesFilters);
        mExpandListView.setAdapter(adapter);
        mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }

                ArchivesFilter archivesFilter = (ArchivesFilter) parent.getAdapter().getItem(position);

                String classId = archivesFilter.getId();
                String className = archivesFilter.getName();
                if (!className.equals(mClassName)) {
                    mTitleTv.setText(className);

                    // Choosing the all-classes row resets both fields to the shared constants so
                    // later checks against ALL_CLASS_ID match.
                    if (classId.equals(ALL_CLASS_ID)) {
                        mClassId = ALL_CLASS_ID;
                        mClassName = ALL_CLASS;
                    } else {
                        mClassId = archivesFilter.getId();
                        mClassName = archivesFilter.getName();
                    }
                    requestAlreadyComfirmData();
                }
            }
        });

        int[] location = new int[2];
        mTitleTv.getLocationOnScreen(location);
        mFilterPopupWindow.showAsDropDown(mTitleTv);
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.icon_zone_filter_up), null);
    }

    /**
     * Teachers get the button that opens the unconfirmed list, parents get the confirm button,
     * students get neither.
     */
    private void initBottomView() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        mBottomTeacherLayout = (RelativeLayout) findViewById(R.id.layout_bottom_teacher);
        mBottomParentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_parent);
        mUnConfirmBtn = (Button) findViewById(R.id.btn_unconfirm);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);

        if (mUserType.equals(UserType.TEACHER.toString())) {
            mBottomTeacherLayout.setVisibility(View.VISIBLE);
            mBottomParentLayout.setVisibility(View.GONE);
        } else if (mUserType.equals(UserType.PARENT.toString())) {
            mBottomTeacherLayout.setVisibility(View.GONE);
            mBottomParentLayout.setVisibility(View.VISIBLE);

            // For parents a value of 1 offers "家长确认" and 2 shows the disabled "已确认"; other values
            // keep the button as the layout defines it.
            int hasSubmit = mNewHomeWorkItem.getHasSubmit();
            if (hasSubmit == 1) {
                mConfirmBtn.setEnabled(true);
                mConfirmBtn.setText("家长确认");
            } else if (hasSubmit == 2) {
                mConfirmBtn.setEnabled(false);
                mConfirmBtn.setText("已确认");
            }
        } else if (mUserType.equals(UserType.STUDENT.toString())) {
            mBottomTeacherLayout.setVisibility(View.GONE);
            mBottomParentLayout.setVisibility(View.GONE);
        }

        // The confirm click always sends a confirmation; for teachers and students the parent
        // layout holding this button is hidden.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirm();
            }
        });

        mUnConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a teacher opens the unconfirmed list, for the notice's group id and the
                // current class.
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    WorkUncommittedActivity.launchForWorkNotify(WorkNotificationDetailActivity.this, mNewHomeWorkItem.getHgid(),
                            mClassId, "t4", mNewHomeWorkItem.getContent());
                } 
            }
        });
    }

    /**
     * 初始化头部View
     */
    private void initHeaderView() {
        // Fills the header from mNewHomeWorkItem: content with a leading icon, owner name, planned
        // finish date, submit count and attachment grid.
        mHeaderLayout = mInflater.inflate(R.layout.work_detail_header, null);
        mHeaderDescTv = (TextImageView) ViewHolder.get(mHeaderLayout, R.id.tv_header_desc);
        mHeaderTeacherNameTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
        mHeaderDateTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_date);
        mExtraLayout = (LinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra);
        mHeaderSubmitNumTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_submit_num);

        int size = DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 16);
        String textString = mNewHomeWorkItem.getContent();
        // Each line after the first gets six spaces of indent, matching the room the 16 dp icon
        // takes at the start of the first line.
        textString = textString.replaceAll("\n", "\n      ");
        mHeaderDescTv.insertDrawableLeft(textString, R.drawable.icon_work_notify, size, size, 2);
        mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
        String planFinishTime = mNewHomeWorkItem.getPlanFinishTime();
        mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
        setSubmitNumView();

        initHeaderExtraLayout(mNewWorkExtraBeanList);
    }

    /**
     * 设置已提交人数
     */
    private void setSubmitNumView() {
        // Reads the counts from the notice's class data, not from the confirmed list. With all
        // classes selected the counts are summed, e.g. 3 of 30 and 5 of 28 give 8 of 58; otherwise
        // the first class whose id equals mClassId is used, and no match leaves 0 of 0.
        List<WorkClassInfoBean> classInfoList = mNewHomeWorkItem.getClassInfoBeans();
        int compeletNum = 0;
        int totalNum = 0;
        if (classInfoList != null && !classInfoList.isEmpty()) {
            if (mClassId.equals(ALL_CLASS_ID)) {
                for (int i = 0; i < classInfoList.size(); i++) {
                    WorkClassInfoBean classInfoBean = classInfoList.get(i);
                    compeletNum += Integer.parseInt(classInfoBean.getCompeletNum());
                    totalNum += Integer.parseInt(classInfoBean.getTotalNum());
                }
            } else {
                for (int i = 0; i < classInfoList.size(); i++) {
                    WorkClassInfoBean classInfoBean = classInfoList.get(i);
                    String cid = classInfoBean.getCid();
                    if (mClassId.equals(cid)) {
                        compeletNum = Integer.parseInt(classInfoBean.getCompeletNum());
                        totalNum = Integer.parseInt(classInfoBean.getTotalNum());
                        break;
                    }
                }
            }
        }
        if (mUserType.equals(UserType.TEACHER.toString())) {
            // A teacher loses the bottom bar once everyone has confirmed, e.g. 30 of 30; 0 of 0
            // also hides it.
            if (compeletNum == totalNum) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        } else if (mUserType.equals(UserType.PARENT.toString())) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (mUserType.equals(UserType.STUDENT.toString())) {
            mBottomLayout.setVisibility(View.GONE);
        }

        mHeaderSubmitNumTv.setText(compeletNum + "人已确认");
    }

    /**
     * Uses the size of mConfirmItems instead of the class counts, so after a list request or a
     * local confirmation the header matches the names shown.
     */
    private void refreshSubmitNumView() {
        if (mConfirmItems != null) {
            int num = mConfirmItems.size();
            mHeaderSubmitNumTv.setText(num + "人已确认");
        }
    }

    /**
     * 初始化头部extra布局，
     * 
     * @param extraList
     *            附件数据
     */
    private void initHeaderExtraLayout(final List<NewWorkExtraBean> extraList) {
        // Lays attachments out four per row in up to three rows. Width per item subtracts two 12
        // dp side margins and a 1 dp margin on each side of the three inner gaps: on a 1080 px
        // screen at density 3 the offset is 3 px and the margin 36 px, so 1080 minus 90 leaves
        // 990, and each item is floor(990 / 4) = 247 px square.
        if (extraList == null || extraList.isEmpty()) {
            mExtraLayout.setVisibility(View.GONE);
        } else {
            mExtraLayout.setVisibility(View.VISIBLE);

            int num = extraList.size();
            int margin = DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 12);// 左右边距
            int offset = DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 1);// 两个item间的间距
            int totalOffset = offset * 2 * 3 + margin * 2;
            int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
            childLp.leftMargin = offset;
            childLp.rightMargin = offset;

            LinearLayout firstChildLayout = createChildExtraLayout();
            LinearLayout secondChildLayout = createChildExtraLayout();
            LinearLayout thirdChildLayout = createChildExtraLayout();

            // The row is chosen by list position, not by views added, so an attachment of an
            // unknown type leaves a gap in the count of its row. Items 0 to 3 go to the first row,
            // 4 to 7 to the second, and every item from 8 on to the third.
            for (int i = 0; i < num; i++) {
                NewWorkExtraBean newWorkExtraBean = extraList.get(i);
                View view = createChildExtraView(newWorkExtraBean, extraList, imgwidth, imgwidth);
                if (view != null) {
                    if (i < 4) {
                        firstChildLayout.addView(view, childLp);
                    } else if (i >= 4 && i < 8) {
                        secondChildLayout.addView(view, childLp);
                    } else if (i >= 8) {
                        thirdChildLayout.addView(view, childLp);
                    }
                }
            }

            // Rows are added only if they got items; rows after the first are spaced by twice the
            // item offset.
            if (firstChildLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                firstLp.topMargin = 0;
                firstLp.bottomMargin = 0;
                firstLp.leftMargin = 0;
                firstLp.rightMargin = 0;
                mExtraLayout.addView(firstChildLayout, firstLp);
            }

            if (secondChildLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams secondLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                secondLp.topMargin = offset * 2;
                secondLp.bottomMargin = 0;
                secondLp.leftMargin = 0;
                secondLp.rightMargin = 0;
                mExtraLayout.addView(secondChildLayout, secondLp);
            }

            if (thirdChildLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                thirdLp.topMargin = offset * 2;
                thirdLp.bottomMargin = 0;
                thirdLp.leftMargin = 0;
                thirdLp.rightMargin = 0;
                mExtraLayout.addView(thirdChildLayout, thirdLp);
            }

            Log.e("peng", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());
        }
    }

    /**
     * 创建ExtraLayout子布局项
     * 
     * @return
     */
    private LinearLayout createChildExtraLayout() {
        // A horizontal, left-aligned row with a weight sum of 4, one slot per attachment.
        LinearLayout childExtraLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }

    /**
     * Picks a view builder from the file extension, case-insensitively: jpg and png become images,
     * mp3 audio, mp4 video. Any other type, or a null bean, returns null and the caller skips it.
     */
    private View createChildExtraView(NewWorkExtraBean extraBean, List<NewWorkExtraBean> extraList, int itemWidht,
            int itemHeight) {
        View view = null;
        String extraType = null;
        if (extraBean != null) {
            extraType = extraBean.getResourceExt();

            if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
                view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
            } else if (extraType.equalsIgnoreCase("mp3")) {
                view = createHeaderExtraAudioView(extraBean, itemWidht, itemHeight);
            } else if (extraType.equalsIgnoreCase("mp4")) {
                view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
            }
        }

        return view;
    }

    /**
     * 创建头部附件【图片】
     * 
     * @param extraBean
     *            当前数据对象
     * @param extraList
     *            所有图片数据对象
     * @param itemWidth
     * @param itemHeight
     * @return
     */
    private View createHeaderExtraPicView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList, int itemWidth,
            int itemHeight) {
        // Shows the small thumbnail but keeps the full file URL in the view tag, which the click
        // handler uses to find its place among all images.
        View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);

        ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        String url = extraBean.getFileUrl();
        String thumbUrl = extraBean.getyId130();
        ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));

        headerExtraPicItem.setTag(url);
        headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<String>();
                int i;
                // Builds the viewer list from every jpg and png attachment of the notice, skipping
                // audio and video, so the index below counts images only.
                for (i = 0; i < extraList.size(); i++) {
                    NewWorkExtraBean workExtraBean = extraList.get(i);
                    String extraType = workExtraBean.getResourceExt();
                    if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
                        String url = extraList.get(i).getFileUrl();
                        urls.add(url);
                    }
                }
                // Opens at the first URL equal to the tapped item's tag; if no URL matches, the
                // viewer starts at 0, and duplicate URLs always open at the first copy.
                int index = 0;
                for (i = 0; i < urls.size(); i++) {
                    String tag = (String) v.getTag();
                    if (tag.equals(urls.get(i))) {
                        index = i;
                        break;
                    }
                }
                imagePackage.setUrls(urls);
                WorkExtraUtil.openPic(WorkNotificationDetailActivity.this, imagePackage, index);
            }
        });

        return headerExtraPicItem;
    }

    /**
     * 创建头部附件【音频】
     * 
     * @param extraBean
     * @param itemWidth
     * @param itemHeight
     * @return
     */
    private View createHeaderExtraAudioView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
        // An audio tile shows its length, filled in later by setAudioDuration, and opens the
        // player on click.
        View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
        headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));

        TextView durationTv = (TextView) headerExtraAudioItem.findViewById(R.id.tv_time_length);
        final String url = extraBean.getFileUrl();

        setAudioDuration(durationTv, url);

        headerExtraAudioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraUtil.openAudio(WorkNotificationDetailActivity.this, url);
            }
        });

        return headerExtraAudioItem;
    }

    /**
     * 设置音频文件的播放时长
     * 
     * @param tv
     *            显示的TextView
     * @param url
     *            下载地址
     */
    private void setAudioDuration(final TextView tv, final String url) {
        // Prepares a MediaPlayer on a new thread, because prepare() blocks while it reads the
        // remote file, then frees it in finally. The duration in milliseconds is kept in the
        // TextView's tag, and the UI thread turns it into whole seconds rounded up, e.g. 12300 ms
        // becomes "13s".
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                    player.prepare();
                    final int duration = player.getDuration();
                    tv.setTag(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (player != null) {
                        try {
                            player.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        player.release();
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (tv != null) {
                                // If prepare failed the tag was never set; unboxing it throws, the
                                // catch below logs it and the text stays as inflated.
                                int tag = (Integer) tv.getTag();
                                int dur = (int) Math.ceil(tag / 1000.0);
                                tv.setText(dur + "s");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 创建头部附件【视频】
     * 
     * @param extraBean
     *            视频对象
     * @param itemWidth
     * @param itemHeight
     * @return
     */
    private View createHeaderExtraVideoView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
        // The video tile is given the video file URL itself, loaded with the video display
        // options, and opens the video player on click.
        View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);

        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        final String url = extraBean.getFileUrl();

        ImageLoader.getInstance().displayImage(url, iv_logo, EyuApplication.displayVideoOptions(true, true));

        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraUtil.openVideo(WorkNotificationDetailActivity.this, url);
            }
        });

        return headerExtraVideoItem;
    }

    /**
     * 初始化ListView，用于实现上拉加载，刷新功能
     */
    private void initListView() {
        // Puts the header into the content layout and adds that content at index 0 of the
        // pull-to-refresh scroll view. Pull-down reloads the confirmed list; pull-up does no work
        // and only ends the refresh state.
        LinearLayout contentLayout = (LinearLayout) mInflater.inflate(R.layout.work_notification_detail_activity_content, null);
        contentLayout.setTag("ContentLayout");
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
        mScrollView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);// 禁用overscoll
        mTopLayout = (LinearLayout) contentLayout.findViewById(R.id.item_up);
        mTopLayout.addView(mHeaderLayout);
        mUnComfirmLayout = (FlowLayout) contentLayout.findViewById(R.id.layout_unconfirm);
        mScrollView.addView(contentLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollView.getRefreshableView().smoothScrollTo(0, 0);

        ILoadingLayout endLabels = mScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("滑动加载更多作业");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... arg0) {
                        // Runs the list request from the task; the response is handled in the
                        // manager listener, so onRefreshComplete only ends the spinner and does
                        // not wait for that response.
                        requestAlreadyComfirmData();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        mScrollView.onRefreshComplete();
                        super.onPostExecute(result);
                    }
                }.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... arg0) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        mScrollView.onRefreshComplete();
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        });

        // Puts the view into its refreshing state after 500 ms; this is what leads into the first
        // confirmed-list load, since otherwise the list is only requested on pull-down or a class
        // change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * Rebuilds the name grid from scratch each time so repeated refreshes do not stack names; each
     * entry of mConfirmItems becomes a 16 sp dark gray TextView.
     */
    private void setUnsubmitLayout() {
        mUnComfirmLayout.removeAllViews();
        for (int i = 0; i < mConfirmItems.size(); i++) {
            HomeWorUncommitkItem item = mConfirmItems.get(i);
            String name = item.getsName();

            TextView tv = new TextView(this);
            tv.setText(name);
            tv.setTextColor(0xff353535);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            mUnComfirmLayout.addView(tv);
        }
    }

    /**
     * 请求单个作业详情数据
     * 
     * @param userId
     * @param userType
     * @param hwId
     * @param cid 班级id,或者0，所有班级
     */
    private void requestDetailData(String userId, String classId, String hwId, String cid) {
        // The dialog opens before the request and closes on both error and end; an error shows
        // nothing else, and the screen stays at the title only.
        showDialog();
        NewHomeWorkManager manager = new NewHomeWorkManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
            }

            @Override
            public void OnEnd(NewHomeworkList result) {
                dismissdialog();
                if (result != null) {
                    // Only the first returned notice is used; an empty list means the notice no
                    // longer exists and a toast says it was deleted.
                    if (result.getHomeWorkItems() != null && result.getHomeWorkItems().size() > 0) {
                        List<NewHomeWorkItem> workItems = result.getHomeWorkItems();
                        mNewHomeWorkItem = workItems.get(0);
                        mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
                        mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
                        // A teacher has no class yet: as on a normal launch, one class is used
                        // directly and more than one starts on "all classes".
                        if (mClassId == null && mClassInfoList != null && !mClassInfoList.isEmpty()) {
                            mClassId = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getCid() : ALL_CLASS_ID;
                            mClassName = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getcName() : ALL_CLASS;
                        }

                        initViews();
                    } else {
                        Toast.makeText(WorkNotificationDetailActivity.this, "该通知已经被删除", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        manager.getSingleHomework(userId, classId, hwId, cid);
    }

    /**
     * 请求已确认学生以及未确认学生数据（包括刷新，切换班级之后）
     */
    private void requestAlreadyComfirmData() {
        // Fetches the confirmed list for the notice's group id and the current mClassId, so a
        // class change in the filter reloads that class. Errors are ignored, and a response
        // without a list keeps the previous names.
        HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkUncommitList>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
            }

            @Override
            public void OnEnd(HomeWorkUncommitList result) {
                if (result != null) {
                    if (result.getCommitkItems() != null) {
                        mConfirmItems.clear();
                        mConfirmItems.addAll(result.getCommitkItems());
                        refreshSubmitNumView();

                        setUnsubmitLayout();
                    }
                }
            }
        });
        manager.homeWork(mNewHomeWorkItem.getHgid(), mClassId);
    }

    /**
     * Sends the parent's confirmation for the user id chosen in initParams. The button is disabled
     * first so repeated taps cannot send twice while the request runs, and it is re-enabled with
     * "家长确认" on error, on a non-success result code or on a JSON parse failure.
     */
    private void sendConfirm() {
        mConfirmBtn.setEnabled(false);

        showDialog("请稍候");
        HomeWorkNotificationConfirmManager manager = new HomeWorkNotificationConfirmManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }

                mConfirmBtn.setEnabled(true);
                mConfirmBtn.setText("家长确认");
                Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String response) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json != null) {
                            String result = json.optString("result");
                            if (result.equals("000000")) {// 提交成功
                                mNewHomeWorkItem.setHasSubmit(2);
                                // 按钮设置为不可用
                                mConfirmBtn.setEnabled(false);
                                mConfirmBtn.setText("已确认");
                                // Adds the confirming child locally, named by mUserName, so the
                                // header count and name grid grow by one without a new list
                                // request.
                                HomeWorUncommitkItem item = new HomeWorUncommitkItem();
                                item.setsName(mUserName);
                                item.setIsCommit("2");
                                mConfirmItems.add(item);

                                refreshSubmitNumView();
                                setUnsubmitLayout();
                                // Tells other screens about the confirmation only after the local
                                // state and views are updated.
                                sendConfirmSuccessMsg();
                            } else {
                                mConfirmBtn.setEnabled(true);
                                mConfirmBtn.setText("家长确认");
                                Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mConfirmBtn.setEnabled(true);
                        mConfirmBtn.setText("家长确认");
                        Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        manager.send(mUserId, mNewHomeWorkItem.getHgid());
    }

    /**
     * 发送提交作业成功通知
     */
    private void sendConfirmSuccessMsg() {
        // Posts a Bundle on the default EventBus; subscribers receive the notice id, the current
        // class id ("0" for all classes), status 2 and isAdd 1 meaning the completed count went
        // up.
        Bundle bundle = new Bundle();
        bundle.putBoolean("submitSuccess", true);
        bundle.putString("hwId", mNewHomeWorkItem.getHgid()); // 作业id
        bundle.putString("classId",  mClassId); // 班级Id（全部班级为0）
        bundle.putInt("hasSubmit", 2); // 作业提交状态
        bundle.putInt("isAdd", 1); // 完成数变化，1:增加
        EventBus.getDefault().post(bundle);
    }

    /**
     * The system back key goes through onBack, so it also honours nextActivity.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }
}
