/*
 * Shows one homework assignment and the submissions made for it. A header holds the description,
 * owner, due date and a grid of attached pictures, audio and video; below it is a pull-to-refresh
 * list of submissions. A bottom bar lets parents and students upload, and lets teachers see who
 * has not submitted. The user comes from a stored JyUser, and a parent acts as their first child.
 * The assignment arrives either as a serialized extra or, on the message path, from a
 * single-homework request whose result then builds the views. Praise, comment and delete requests
 * change the beans locally when the result is "000000". Upload success arrives as an EventBus
 * Bundle, which reloads the list and reposts the submit state.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.NewHomeWorkItem;
import net.cylalix.app.eyu.entity.NewHomeworkList;
import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.eyu.entity.WorkClassInfoBean;
import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDelAnswerManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDetailDeleteCommentManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDetailPraiseManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDetaillManager;
import net.cylalix.app.eyu.manager.NewHomeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.WorkSubmitAdapter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.ActionSheet;
import net.cylalix.app.eyu.widget.TextImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * Implements OnClickListener only for the comment send button, which initBottomView wires to this
 * activity; onClick ignores every other id.
 */
public class WorkDetailActivity extends BaseActivity implements OnClickListener
{
    private TextView mTitleTv;

    private LayoutInflater mInflater;
    
    private ArchivesPullToRefreshAutoLoadListView mScrollView;

    private TextImageView mHeaderDescTv;    
    
    private WorkSubmitAdapter mSubmitAdapter;

    /**
     * mUserId and mUserName start as the logged-in user's. For a parent, initParams replaces them
     * with the first child's, and every request and local praise or comment update uses these
     * values. mClassId is the selected class, or ALL_CLASS_ID when all classes are shown.
     */
    private String mUserName,mUserType, mUserId, mClassId, mClassName;
    
    private JyUser mJyUser;
    
    /**
     * Class id meaning every class of the assignment. requestDetailData always receives it on the
     * message path, the filter menu offers it as its first entry, and refreshSubmitNum sums the
     * class totals when it is selected.
     */
    public static final String ALL_CLASS_ID = "0";
    
    private static final String ALL_CLASS = "全部班级";
    
    /**
     * Built by initFilterMenu each time initTitleView runs, and filled and shown by
     * showFilterMenu.
     */
    private PopupWindow mFilterPopupWindow;

    private ListView mExpandListView;
    
    private TextView mHeaderTeacherNameTv, mHeaderSubmitNumTv;

    private TextView mHeaderDateTv;
    
    private LinearLayout mBottomCommentLayout;
    
    private EditText mCommentEdit;
    
    private Button mCommentSendBtn;
    
    /**
     * The answer the comment bar was opened for. onCommentClicked sets it, and sendComment reads
     * it both when building the request and again when the response arrives.
     */
    private NewWorkStudentSubmitAnswerBean mCurCommentAnswerBean;
    
    /**
     * Submissions shown in the list, passed to WorkSubmitAdapter at creation. refreshSubmitData
     * clears it, requestSubmitData appends to it and deleteAnswer removes from it. The list is
     * changed here and then the adapter is notified.
     */
    private List<NewWorkStudentSubmitBean> mNewWorkStudentSubmitList = new ArrayList<NewWorkStudentSubmitBean>();
    
    /**
     * Page sent with the next submission request. It starts at 1, advances after each accepted
     * response and is set back to 1 by refreshSubmitData.
     */
    private int mCurPageIndex = 1;
    
    private View mHeaderLayout;
    
    private NewHomeWorkItem mNewHomeWorkItem;
    
    private List<NewWorkExtraBean> mNewWorkExtraBeanList;

    private LinearLayout mExtraLayout;
    
    private boolean isRequesting = false;
    
    /**
     * Counts submission requests. Each request captures its own number, and a response whose
     * number is no longer current belongs to a request replaced by a later refresh and is dropped.
     */
    private int mSubmitRequestSeq = 0;
    
    /**
     * Null on the launch path and ACTION_START_FROM_MESSAGE on launchFromMessage. initTitleView
     * also reads it to choose where the homework type comes from.
     */
    private String mAction;
    
    public static final String ACTION_START_FROM_WORK = "com.workBroadcastReceiver";
    
    public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
    
    private List<WorkClassInfoBean> mClassInfoList;
    
    private int mScreenWidth, mScreenHeight;

    /**
     * Request codes for startActivityForResult. Only PICK_FROM_CAMERA has a case in
     * onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    
    private static final int PICK_FROM_GALLARY = 2;
    
    private static final int PICK_FROM_CAMERA_VIDEO = 3;
    
    /**
     * Attachment kinds passed to showSheetDialog and then ActionSheet. uploadHomework maps hwType
     * "t1", "t2" and "t3" to 1, 2 and 3.
     */
    public static final int HOMEWORK_TYPE_FOR_PIC = 1;

    public static final int HOMEWORK_TYPE_FOR_AUDIO = 2;

    public static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
    
    private RelativeLayout mBottomLayout;
    
    /**
     * Resource id from the last upload-success event. A repeated event carrying the same id does
     * not reload the list a second time.
     */
    private String mSubmitResId = "";

    /**
     * Optional intent extra naming the screen onBack opens before finishing.
     */
    private String nextActivity;
    
    /**
     * Launch path with a full assignment. The item is serialized into the intent, and the intent
     * carries no action, so initData builds the views from it at once.
     */
    public static void launch(Context context,NewHomeWorkItem newHomeWorkItem){
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.putExtra("NewHomeWorkItem", newHomeWorkItem);
        context.startActivity(intent);
    }
    
    /**
     * Launch path from a message. Only ids travel, and the action tells initData to fetch the
     * assignment first. initTitleView reads HwType later for the title.
     */
    public static void launchFromMessage(Context context, String hwId, String cid, String hwType)
    {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.setAction(ACTION_START_FROM_MESSAGE);
        intent.putExtra("HwId", hwId);
        intent.putExtra("Cid", cid);
        intent.putExtra("HwType", hwType);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_detail_activity);
        
        // Registered before initData so upload-success Bundles reach onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        
        // initParams must run first because initData and every view setup read mUserType, mUserId
        // and mClassId.
        initParams();
        
        initData();
    }
    
    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the logged-in user and settles the acting user id, name and default class.
     */
    private void initParams(){
        mInflater = LayoutInflater.from(this);
        
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        
        mScreenHeight = DisplayUtil.getScreenHeight(this);
        
        // The user object is cast from the application's stored object; all later code assumes it
        // is present.
        mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
        
        mUserType = mJyUser.getUsertype();
        
        mUserId = mJyUser.getPersonid();
        
        mUserName = mJyUser.getName();
        Log.e("WorkDetail", "initParams, mUserId=" + mUserId);
        // 第一个孩子的id
        if (mUserType.equals(UserType.PARENT.toString())) {
            // The child list is parsed from the user's childs data, and the first child becomes
            // the acting user. Submissions are then requested and matched by that child's id, not
            // the parent's.
            List<JyUser> childList = JyUserPaserManager.parser(mJyUser.getChilds());
            if (childList != null && childList.size() != 0) {
                JyUser childUser = childList.get(0);
                mUserId = childUser.getPersonid();
                mUserName = childUser.getName();
            }
        }
      //班级ID
        if(mUserType.equals(UserType.PARENT.toString())
                ||mUserType.equals(UserType.STUDENT.toString())){
            // Parents and students take the first parsed class. Teachers get their class from the
            // assignment in initData. If the list is empty, mClassId stays null.
            List<ClassEntity> classList = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
            if (classList != null && !classList.isEmpty()) {
                mClassId = classList.get(0).getClassId();
                mClassName = classList.get(0).getClassName();
            }
        }

    }
    
    /**
     * Chooses between the two launch paths by the intent action.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent != null)
        {
            mAction = intent.getAction();
            nextActivity = intent.getStringExtra("nextActivity");
            // Only an action equal to ACTION_START_FROM_MESSAGE is handled; any other non-null
            // action builds nothing.
            if (mAction != null)
            {
                if (mAction.equals(ACTION_START_FROM_MESSAGE))
                {
                    String hwId = intent.getStringExtra("HwId");
                    String cid = intent.getStringExtra("Cid");
                    // The title is set up before the assignment is known. On success
                    // requestDetailData calls initViews, which runs initTitleView again with the
                    // loaded item.
                    initTitleView();
                    requestDetailData(mUserId, ALL_CLASS_ID, hwId, cid);
                }
            }
            else
            {
                mNewHomeWorkItem = (NewHomeWorkItem)intent
                        .getSerializableExtra("NewHomeWorkItem");

                mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
                mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();          
                // Only teachers take their class from the assignment. With one class, that class
                // is selected. With two or more, for example A and B, mClassId becomes
                // ALL_CLASS_ID and the title shows the all-classes label. An empty list leaves
                // both unset.
                if (mClassInfoList != null && !mClassInfoList.isEmpty()
                        && mUserType.equals(UserType.TEACHER.toString()))
                {
                    if (mClassInfoList.size() == 1)
                    {
                        mClassId = mClassInfoList.get(0).getCid();
                        mClassName = mClassInfoList.get(0).getcName();
                    }
                    else if (mClassInfoList.size() > 1)
                    {
                        mClassId = ALL_CLASS_ID;
                        mClassName = ALL_CLASS;
                    }
                }
                initViews();
            }
        }       
    }
    
    /**
     * The order matters. initHeaderView must build mHeaderLayout before initListView adds it as
     * the list header, and initListView then schedules the first load.
     */
    private void initViews(){
        initTitleView();
        
        initBottomView();
        
        initHeaderView();
        
        initListView();
    }
    
    /**
     * The title starts as mClassName and is then set by role. Teachers see a class name or filter;
     * others see the homework type.
     */
    private void initTitleView()
    {
        mTitleTv = (TextView)findViewById(R.id.title);
        mTitleTv.setText(mClassName);
        
        initFilterMenu();
        
        if (mUserType.equals(UserType.TEACHER.toString()))
        {
            // Only a teacher with more than one class gets a tappable title with the filter icon.
            // Each tap rebuilds the entries: every class in order, then an all-classes entry
            // inserted at position 0.
            if (mClassInfoList != null && mClassInfoList.size() > 1)
            {
                mTitleTv.setBackgroundResource(R.drawable.button_selector);
                mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.icon_zone_filter), null);

                mTitleTv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        List<ArchivesFilter> cLists = new ArrayList<ArchivesFilter>();
                        for (WorkClassInfoBean classInfoBean : mClassInfoList)
                        {
                            ArchivesFilter archivesFilter = new ArchivesFilter();
                            archivesFilter.setId(classInfoBean.getCid());
                            archivesFilter.setName(classInfoBean.getcName());
                            cLists.add(archivesFilter);
                        }

                        ArchivesFilter archivesFilter = new ArchivesFilter();
                        archivesFilter.setId(ALL_CLASS_ID);
                        archivesFilter.setName(ALL_CLASS);
                        cLists.add(0, archivesFilter);

                        showFilterMenu(cLists, true);
                    }
                });
            }
            else
            {
                mTitleTv.setText(mClassName);
            }
        }
        else
        {
            // The type code comes from the HwType extra on the message path, or from the item
            // otherwise. "t1", "t2" and "t3" give the picture, audio and video titles, and any
            // other code gives the generic detail title. A null code leaves the title empty.
            String hgType = "";
            String type="";
            if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE))
            {
                hgType = getIntent().getStringExtra("HwType");
            }
            else
            {
                hgType = mNewHomeWorkItem.getHwType();
            }
            if (hgType != null)
            {
                if (hgType.equals("t1"))
                {
                    type = "图片作业";
                }
                else if (hgType.equals("t2"))
                {
                    type = "音频作业";
                }
                else if (hgType.equals("t3"))
                {
                    type = "视频作业";
                }
                else
                {
                    type = "作业详情";
                }
            }
            mTitleTv.setText(type);
        }

        ImageButton leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBack();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Optionally starts the screen named by nextActivity, then always finishes. MainActivity opens
     * on tab 0 for students and tab 1 for everyone else. An empty or unrecognised value just
     * finishes.
     */
    void onBack(){
        
        if (!TextUtils.isEmpty(nextActivity))
        {
            if (nextActivity.equals("MainActivity"))
            {
                Intent intent = new Intent(WorkDetailActivity.this, MainActivity.class);
                if (mJyUser.getUsertype().equals(UserType.STUDENT.toString()))
                {
                    intent.putExtra("tabIndex", 0);
                }
                else
                {
                    intent.putExtra("tabIndex", 1);
                }
                startActivity(intent);
            }
            else if (nextActivity.equals("MessageListActivity"))
            {
                Intent intent = new Intent(WorkDetailActivity.this, MessageListActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }
    
    /**
     * Builds a full-screen, focusable popup from the filter panel layout. The list inside it is
     * filled later by showFilterMenu.
     */
    private void initFilterMenu()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View menuView = inflater.inflate(R.layout.archives_filter_panel, null);
        mExpandListView = (ListView)menuView.findViewById(R.id.listView1);

        mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mExpandListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // The first press of menu or back closes an open popup. Returning false still lets
                // the key event go on to other handlers.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0 && mFilterPopupWindow != null
                        && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                return false;
            }

        });
        mFilterPopupWindow.setTouchable(true);
        mFilterPopupWindow.setFocusable(true);
        // A finger lifted outside the list's bounds closes the popup. For example, with the list's
        // hit rect at 0,0 to 1080,600, lifting at y 900 dismisses it. Returning true consumes
        // every touch on the panel.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                View listView = menuView.findViewById(R.id.listView1);
                int x = (int)event.getX();
                int y = (int)event.getY();
                Rect frame = new Rect();
                listView.getHitRect(frame);

                if (event.getAction() == MotionEvent.ACTION_UP && !frame.contains(x, y)
                        && mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                return true;

            }

        });
        mFilterPopupWindow.setOutsideTouchable(true);
        mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFilterPopupWindow.update();

        // Each dismissal restores the downward filter icon, which showFilterMenu swaps for the
        // upward one while the menu is open.
        mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getResources().getDrawable(R.drawable.icon_zone_filter),
                        null);
            }
        });
    }

    /**
     * A new adapter and item listener are set on each call, so the menu always reflects the list
     * built by the caller.
     */
    private void showFilterMenu(List<ArchivesFilter> cLists, boolean isSubmit) {
        // 过滤Adapter
        ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, cLists);
        mExpandListView.setAdapter(adapter);
        mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                Adapter adapter = parent.getAdapter();
                ArchivesFilter item = (ArchivesFilter)adapter.getItem(position);
                String classId = item.getId();
                String className = item.getName();

                // 如果切换了班级
                if (!className.equals(mClassName)) {
                    mTitleTv.setText(className);
                    if (classId.equals(ALL_CLASS_ID))
                    {
                        mClassId = ALL_CLASS_ID;
                        mClassName = ALL_CLASS;
                    }
                    else
                    {
                        mClassId = item.getId();
                        mClassName = item.getName();
                    }
                    
                    refreshSubmitData();
                }
            }
        });
        int[] location = new int[2];
        mTitleTv.getLocationOnScreen(location);
        mFilterPopupWindow.showAsDropDown(mTitleTv);
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                R.drawable.icon_zone_filter_up), null);
    }
    
    /**
     * Teachers see only the uncommitted-list button; parents and students see only the upload
     * button. Any other user type keeps the layout's own visibility.
     */
    private void initBottomView(){
        final Button uploadBtn = (Button)findViewById(R.id.btn_upload);
        final Button unCommitBtn = (Button)findViewById(R.id.btn_uncommit);
        if(mUserType.equals(UserType.TEACHER.toString())){
            uploadBtn.setVisibility(View.GONE);
            unCommitBtn.setVisibility(View.VISIBLE);
        } else if(mUserType.equals(UserType.PARENT.toString())
                ||mUserType.equals(UserType.STUDENT.toString())){
            uploadBtn.setVisibility(View.VISIBLE);
            unCommitBtn.setVisibility(View.GONE);
        }
        uploadBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                uploadHomework();
            }
        });
        unCommitBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Only the teacher branch starts anything. It opens the uncommitted list for the
                // current class, which may be ALL_CLASS_ID.
                if(mUserType.equals(UserType.TEACHER.toString())){
                    WorkUncommittedActivity.launch(WorkDetailActivity.this, mNewHomeWorkItem.getHgid(), mClassId, mNewHomeWorkItem.getHwType(), mNewHomeWorkItem.getContent());
                } else if(mUserType.equals(UserType.PARENT.toString())){
                    
                } else if(mUserType.equals(UserType.STUDENT.toString())){
                    
                } 
            }
        });
        mBottomCommentLayout = (LinearLayout)findViewById(R.id.layout_bottom_comment);
        mCommentEdit = (EditText)findViewById(R.id.et_comment);
        mCommentSendBtn = (Button)findViewById(R.id.btn_comment_send);
        mCommentSendBtn.setOnClickListener(this);
        mCommentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            // The send button is enabled and shown in white only while the field holds text. For
            // example, deleting the last character greys it out and disables it again.
            @Override
            public void afterTextChanged(Editable s) {
                if(mCommentEdit.getText().toString().length() != 0){
                    mCommentSendBtn.setEnabled(true);
                    mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
                    mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mCommentSendBtn.setEnabled(false);
                    mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
                    mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
                }
            }
        });
    }
    
    /**
     * Opens the attachment sheet that matches the assignment type. A type other than "t1", "t2" or
     * "t3" shows nothing.
     */
    private void uploadHomework(){
        String hgType = mNewHomeWorkItem.getHwType();                   
        if (hgType.equals("t1"))
        {
            showSheetDialog(HOMEWORK_TYPE_FOR_PIC);
        }
        else if (hgType.equals("t2"))
        {
            showSheetDialog(HOMEWORK_TYPE_FOR_AUDIO);
        }
        else if (hgType.equals("t3"))
        {
            showSheetDialog(HOMEWORK_TYPE_FOR_VIDEO); 
        }
    }
    
    private void alertInputMethod(){
        // Clears the field so a previous comment is not resent, and disables send until the user
        // types.
        mCommentEdit.setText("");
        mBottomCommentLayout.setVisibility(View.VISIBLE);
        mCommentSendBtn.setEnabled(false);
        InputMethodUtil.showInputMethod(this, mCommentEdit, 200);
    }
    
    /**
     * Hides the bar and keyboard but keeps the text. sendComment runs after this in onClick and
     * still reads the field.
     */
    private void hideInputMethod(){
        mBottomCommentLayout.setVisibility(View.GONE);
        mCommentEdit.clearFocus();

        InputMethodManager imm = (InputMethodManager)mCommentEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }
    
    /**
     * Inflates the list header and fills it from mNewHomeWorkItem. It must run after the item is
     * known and before initListView.
     */
    private void initHeaderView(){
        mHeaderLayout = mInflater.inflate(R.layout.work_detail_header, null);
        mHeaderDescTv = (TextImageView)ViewHolder.get(mHeaderLayout, R.id.tv_header_desc);
        mHeaderTeacherNameTv = (TextView)ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
        mHeaderDateTv = (TextView)ViewHolder.get(mHeaderLayout, R.id.tv_date);
        mExtraLayout = (LinearLayout)ViewHolder.get(mHeaderLayout, R.id.layout_extra);
        
        mHeaderSubmitNumTv = (TextView)ViewHolder.get(mHeaderLayout, R.id.tv_submit_num);
        
        int width = DisplayUtil.dip2px(this, 16);
        int height = DisplayUtil.dip2px(this, 16);
        String str = mNewHomeWorkItem.getContent();
        String hgType = mNewHomeWorkItem.getHwType();
        // The icon defaults to audio, so a type other than "t1", "t2" or "t3" shows the audio
        // icon.
        int resId = R.drawable.icon_work_audio;
        if (hgType.equals("t1"))
        {
            resId = R.drawable.icon_work_pic;
        }
        else if (hgType.equals("t2"))
        {
            resId = R.drawable.icon_work_audio;
        }
        else if (hgType.equals("t3"))
        {
            resId = R.drawable.icon_work_video;
        }
        
        // Each line break is followed by six spaces, so every line after the first starts
        // indented. The description is then drawn with a 16dp by 16dp type icon inserted on the
        // left.
        str = str.replaceAll("\n", "\n      ");
        mHeaderDescTv.insertDrawableLeft(str, resId, width, height, 2);
        mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
        String workDate= mNewHomeWorkItem.getPlanFinishTime();
        // The planned finish time is formatted by DateUtil before display.
        mHeaderDateTv.setText(DateUtil.parserWorkDate(workDate));
        
        initHeaderExtraLayout(mNewWorkExtraBeanList);
    }
    
    /**
     * Updates the submitted count and decides whether the bottom bar stays visible. It runs after
     * each list change.
     */
    private void refreshSubmitNum()
    {
        int submitNum = mNewWorkStudentSubmitList.size();
        if (mHeaderSubmitNumTv != null)
        {
            mHeaderSubmitNumTv.setText(submitNum + "人已提交");
        }

        // The bottom layout is looked up on each call; the shown code does not look it up anywhere
        // else.
        mBottomLayout = (RelativeLayout)findViewById(R.id.layout_bottom);

        if (mUserType.equals(UserType.TEACHER.toString()))
        {
            List<WorkClassInfoBean> classInfoList = mNewHomeWorkItem.getClassInfoBeans();
            int totalNum = 0; // 作业需要提交的总人数
            if (classInfoList != null && !classInfoList.isEmpty())
            {
                // With all classes selected, the class totals are summed; otherwise only the
                // selected class's total is used. For example, totals "30" and "28" give 58 for
                // all classes and 28 for the second class alone. parseInt throws on a non-numeric
                // total.
                if (mClassId.equals(ALL_CLASS_ID))
                {
                    for (int i = 0; i < classInfoList.size(); i++)
                    {
                        WorkClassInfoBean classInfoBean = classInfoList.get(i);
                        totalNum += Integer.parseInt(classInfoBean.getTotalNum());
                    }
                }
                else
                {
                    for (int i = 0; i < classInfoList.size(); i++)
                    {
                        WorkClassInfoBean classInfoBean = classInfoList.get(i);
                        String cid = classInfoBean.getCid();
                        if (mClassId.equals(cid))
                        {
                            totalNum = Integer.parseInt(classInfoBean.getTotalNum());
                            break;
                        }
                    }
                }
            }
            // The teacher's bar hides only when submissions equal the total. For example, 58 of 58
            // hides it and 57 of 58 shows it. An empty class list leaves the total at 0.
            if (submitNum == totalNum)
            {
                mBottomLayout.setVisibility(View.GONE);
            }
            else
            {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (mUserType.equals(UserType.PARENT.toString())
                || mUserType.equals(UserType.STUDENT.toString()))
        {
            // The state is first reset to 1 (not submitted) and raised to 2 only if a loaded
            // submission has the acting user's id. For example, a parent acting for a child whose
            // id appears in the list gets 2 and the upload bar hides.
            mNewHomeWorkItem.setHasSubmit(1);
            for (int i = 0; i < mNewWorkStudentSubmitList.size(); i++)
            {
                if (mNewWorkStudentSubmitList.get(i).getSid().equals(mUserId))
                {
                    mNewHomeWorkItem.setHasSubmit(2);
                    break;
                }
            }

            int isSubmit = mNewHomeWorkItem.getHasSubmit();
            if (isSubmit == 1)
            {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            else if (isSubmit == 2)
            {
                mBottomLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Lays out the assignment's attachments as square tiles, four to a row, in up to three rows.
     * An empty or null list hides the area.
     */
    private void initHeaderExtraLayout(List<NewWorkExtraBean> newWorkExtraBeanList){
        
        if(newWorkExtraBeanList != null && !newWorkExtraBeanList.isEmpty()){
            mExtraLayout.setVisibility(View.VISIBLE);
            final int totalNum = newWorkExtraBeanList.size();
            final int paddingDp = 12;
            int paddingPx = DisplayUtil.dip2px(this, paddingDp);
            final int marginDp = 1;
            int marginPx = DisplayUtil.dip2px(this, marginDp);
            int totalPadding = paddingPx * 2;
            int totalMargin = marginPx * 2 * 3;
            
            int itemLlength = totalPadding + totalMargin;
            // 每张图占的宽高
            int oneFrameWidth = (int)Math.floor((mScreenWidth - itemLlength) / 4d);
            int oneFrameHeight = oneFrameWidth;
            
            // 每个图片之间的间隔设置
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(oneFrameWidth,
                    oneFrameHeight);
            itemLp.leftMargin = marginPx;
            itemLp.rightMargin = marginPx;
            
            LinearLayout firstChildLayout = createChildExtraLayout();
            LinearLayout secondChildLayout = createChildExtraLayout();
            LinearLayout thirdChildLayout = createChildExtraLayout();
            View childView = null;
            // Indices 0 to 3 go to the first row, 4 to 7 to the second, and every index from 8 up
            // to the third, so a thirteenth item also lands there. A null view from an unknown
            // extension is skipped, but its index still counts.
            for(int i = 0; i < totalNum; i++){
                NewWorkExtraBean newWorkExtraBean = newWorkExtraBeanList.get(i);
                childView = createChildExtraView(newWorkExtraBean, newWorkExtraBeanList, oneFrameWidth, oneFrameHeight);
                                
                if(childView != null){
                    if(i < 4){
                        firstChildLayout.addView(childView, itemLp);
                    } else if(i >= 4 && i < 8){
                        secondChildLayout.addView(childView, itemLp);
                    } else if(i >= 8){
                        thirdChildLayout.addView(childView, itemLp);
                    }
                }
            }

            // Only rows that received views are added. The second and third rows sit two tile
            // margins below the previous one, for example 6 px when 1dp is 3 px.
            if(firstChildLayout.getChildCount() > 0){
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.topMargin = 0;
                p.bottomMargin = 0;
                p.leftMargin = 0;
                p.rightMargin = 0;
                mExtraLayout.addView(firstChildLayout, p);
            }
            if(secondChildLayout.getChildCount() > 0){
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.topMargin = marginPx * 2;
                p.bottomMargin = 0;
                p.leftMargin = 0;
                p.rightMargin = 0;
                mExtraLayout.addView(secondChildLayout,p);
            }
            
            if(thirdChildLayout.getChildCount() > 0){
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.topMargin = marginPx * 2;
                p.bottomMargin = 0;
                p.leftMargin = 0;
                p.rightMargin = 0;
                mExtraLayout.addView(thirdChildLayout,p);
            }
            
            Log.e("WorkDetail", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());

        } else{
            mExtraLayout.setVisibility(View.GONE);

        }
        
    }
    
    /**
     * Builds one horizontal row that fills the width and has a weight sum of 4. The tiles added to
     * it use fixed pixel sizes.
     */
    private LinearLayout createChildExtraLayout(){
        LinearLayout childExtraLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(layoutParams);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }
    
    /**
     * Chooses the tile by file extension, ignoring case: jpg and png give a picture tile, mp3 an
     * audio tile and mp4 a video tile. Anything else, or a null bean, returns null.
     */
    private View createChildExtraView(NewWorkExtraBean newWorkExtraBean, List<NewWorkExtraBean> newWorkExtraBeanList, int itemWidth, int itemHeight){
        View childExtraView = null;
        if(newWorkExtraBean != null){
            String type = newWorkExtraBean.getResourceExt();
            if(type.equalsIgnoreCase("jpg")||type.equalsIgnoreCase("png")){
                childExtraView = createHeaderExtraPicView(newWorkExtraBean, newWorkExtraBeanList, itemWidth, itemHeight);
            } else if(type.equalsIgnoreCase("mp3")){
                childExtraView = createHeaderExtraAudioView(newWorkExtraBean, itemWidth, itemHeight);
            } else if(type.equalsIgnoreCase("mp4")){
                childExtraView = createHeaderExtraVideoView(newWorkExtraBean, itemWidth, itemHeight);
            }
        }
        return childExtraView;
    }
    
    private View createHeaderExtraPicView(NewWorkExtraBean newWorkExtraBean, final List<NewWorkExtraBean> newWorkExtraBeanList, int itemWidth, int itemHeight){
        View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
        ImageView iv_logo = (ImageView)headerExtraPicItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        iv_logo.setLayoutParams(layoutParams);
        
        // The tile loads the thumbnail URL from getyId130 but stores the full file URL in its tag
        // for the viewer.
        String picUrl = newWorkExtraBean.getFileUrl();
        String thumbPicUrl = newWorkExtraBean.getyId130();

        ImageLoader.getInstance().displayImage(thumbPicUrl, iv_logo,
                EyuApplication.displayOptions(true, true));
        headerExtraPicItem.setTag(picUrl);
        headerExtraPicItem.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap collects the full URLs of every picture attachment in list order and opens
                // the viewer at the tapped one. For example, with jpg a, mp3 and png b, tapping b
                // gives URLs [a, b] and index 1. Repeated URLs resolve to the first match.
                ImagePackage imagePackage = new ImagePackage();
                int index = 0;
                List<String> urls = new ArrayList<String>();
                for(int i = 0; i < newWorkExtraBeanList.size(); i ++){
                    NewWorkExtraBean bean = newWorkExtraBeanList.get(i);
                    String type = bean.getResourceExt();
                    if(type.equalsIgnoreCase("jpg")||type.equalsIgnoreCase("png")){
                        String url = ((NewWorkExtraBean) newWorkExtraBeanList.get(i)).getFileUrl();

                        urls.add(url);
                    }
                }
                
                for(int i = 0; i < urls.size(); i++){
                    String url = (String)v.getTag();
                    if(url.equals(urls.get(i))){
                        index = i;
                        break;
                    }
                }
                imagePackage.setUrls(urls);
                WorkExtraUtil.openPic(WorkDetailActivity.this, imagePackage ,index);

            }
        });
        
        return headerExtraPicItem;
    }
    
    
    /**
     * The audio tile shows the clip length once it is known and opens the clip through
     * WorkExtraUtil when tapped.
     */
    private View createHeaderExtraAudioView(NewWorkExtraBean newWorkExtraBean, int itemWidth, int itemHeight){
        View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        headerExtraAudioItem.setLayoutParams(layoutParams);
        
        TextView durationTv = (TextView)headerExtraAudioItem.findViewById(R.id.tv_time_length);

        final String url = newWorkExtraBean.getFileUrl();
        setAudioDuration(durationTv, url);
        
        headerExtraAudioItem.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                WorkExtraUtil.openAudio(WorkDetailActivity.this, url);
            }
        });
        return headerExtraAudioItem;
    }
    
    /**
     * Reads the clip length on a worker thread, because prepare on a remote path blocks, and
     * passes it to the UI thread through the view's tag. For example, 3400 ms gives ceil(3.4) = 4
     * and shows "4s".
     */
    private void setAudioDuration(final TextView tv, final String path)
    {
        new Thread()
        {
            public void run()
            {
                super.run();
                MediaPlayer md = new MediaPlayer();
                try
                {
                    md.setDataSource(path);
                    md.prepare();
                    int duration = md.getDuration();
                    tv.setTag(duration);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // stop on a player that never started throws IllegalStateException, which is
                    // caught so that release always runs.
                    if (md != null)
                    {
                        try
                        {
                            md.stop();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                        md.release();
                    }
                }

                runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (tv != null)
                            {
                                // If preparation failed, the tag was never set, the unboxing
                                // throws and the catch leaves the text unchanged.
                                int duration = (Integer)tv.getTag();
                                int temp = (int)Math.ceil(duration / 1000.0);
                                tv.setText(temp + "s");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * The video tile's preview is loaded from the video URL itself, using the video display
     * options, and a tap opens the video.
     */
    private View createHeaderExtraVideoView(NewWorkExtraBean newWorkExtraBean, int itemWidth, int itemHeight){
        View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);
        
        ImageView iv_logo = (ImageView)headerExtraVideoItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        iv_logo.setLayoutParams(layoutParams);
        
        final String url = newWorkExtraBean.getFileUrl();
        ImageLoader.getInstance().displayImage(url, iv_logo,
                EyuApplication.displayVideoOptions(true, true));
        
        headerExtraVideoItem.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                WorkExtraUtil.openVideo(WorkDetailActivity.this, url);
            }
        });
        return headerExtraVideoItem;
    }
    
    private void initListView(){

        // The adapter is given the shared submission list, the role and the acting id, along with
        // the listener that routes its item buttons back to this activity.
        mSubmitAdapter = new WorkSubmitAdapter(this,
                mNewWorkStudentSubmitList, mUserType, mUserId, mWorkSubmitAdapterListener);

        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.list_view);

        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        // Only pulling from the top refreshes. Extra pages are not loaded by scrolling, because
        // hasMoreData is false and the load-more callback only hides its spinner.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 实际加载的ListView
        final ArchivesAutoListView listView = mScrollView.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(mHeaderLayout);
        listView.setAdapter(mSubmitAdapter);
        listView.hideLoadingView();
        
        mSubmitAdapter.setHasMoreData(false);
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int page) {
                listView.hideLoadingView();
            }
        });
        
        // 点击隐藏输入法
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                hideInputMethod();
            }
        });

        // 设置下拉刷新View
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                refreshSubmitData();
            }
        });

        // Starts the first load through the refresh state rather than calling refreshSubmitData
        // directly.
        delayRefreshDetailData();
    }
    
    private void delayRefreshDetailData()
    {
        // After 500 ms, setRefreshing puts the list into its refreshing state; the onRefresh
        // listener set above is what calls refreshSubmitData.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mScrollView.setRefreshing();
            }
        }, 500);
    }
    
    /**
     * Starts over from page 1 with an empty list. It clears isRequesting so that a request still
     * in flight does not block this one; that older response is then rejected by its stale
     * sequence number.
     */
    private void refreshSubmitData(){
        mCurPageIndex = 1;
        mNewWorkStudentSubmitList.clear();
        isRequesting = false;
        requestSubmitData();

    }
    
    /**
     * Fetches one assignment for the message path and, on success, takes the first item and builds
     * all views from it. An empty item list shows the deleted-homework toast instead. An error
     * only closes the progress dialog.
     */
    private void requestDetailData(String tid, String classId, String hwId, String cid)
    {
        showDialog();
        NewHomeWorkManager manager = new NewHomeWorkManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>()
        {
            @Override
            public void OnStart()
            {
                
            }

            @Override
            public void OnError(String error)
            {
                dismissdialog();
            }

            @Override
            public void OnEnd(NewHomeworkList result)
            {
                dismissdialog();
                if (result != null)
                {
                    if (result.getHomeWorkItems() != null && result.getHomeWorkItems().size() > 0)
                    {
                        List<NewHomeWorkItem> newHomeWorkItemList = result.getHomeWorkItems();
                        mNewHomeWorkItem = newHomeWorkItemList.get(0);
                        mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
                        initViews();
                    }
                    else
                    {
                        Toast.makeText(WorkDetailActivity.this, "该作业已经被删除", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        manager.getSingleHomework(tid, classId, hwId, cid);

    }
    
    private void requestSubmitData()
    {
        // A call made while a request is in flight is dropped, not queued. The flag is cleared
        // in OnError or OnEnd, and by refreshSubmitData, whose new request replaces the old one.
        if (!isRequesting)
        {
            isRequesting = true;
            // The number is captured before sending so that the callbacks below can tell whether a
            // newer refresh has started since.
            final int seq = ++mSubmitRequestSeq;
            NewHomeWorkDetaillManager manager = new NewHomeWorkDetaillManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<NewWorkStudentSubmitBean>>()
            {
                @Override
                public void OnStart()
                {
                    Log.e("WorkDetail", "OnStart");
                }

                @Override
                public void OnError(String error)
                {
                    Log.e("WorkDetail", "OnError, error=" + error);
                    if (seq != mSubmitRequestSeq)
                    {
                        return;
                    }
                    // onRefreshComplete runs only for the current request, so the spinner started
                    // by a newer refresh is not stopped early.
                    mScrollView.onRefreshComplete();
                    isRequesting = false;
                }

                @Override
                public void OnEnd(List<NewWorkStudentSubmitBean> result)
                {
                    Log.e("WorkDetail", "OnEnd, result=" + result);
                    if (seq != mSubmitRequestSeq)
                    {
                        return;
                    }
                    mScrollView.onRefreshComplete();

                    if (!mNewWorkStudentSubmitList.contains(result))
                    {
                        // For parents and students, the acting user's own submission is moved to
                        // the top of each page before appending. Teachers see the server order.
                        if (mUserType.equals(UserType.PARENT.toString())
                                || mUserType.equals(UserType.STUDENT.toString()))
                        {
                            List<NewWorkStudentSubmitBean> orderList = orderSubmitList(result,
                                    mUserId);
                            mNewWorkStudentSubmitList.addAll(orderList);
                        }
                        else
                        {
                            mNewWorkStudentSubmitList.addAll(result);
                        }

                        if (mSubmitAdapter != null)
                        {
                            mSubmitAdapter.notifyDataSetChanged();
                        }

                        refreshSubmitNum();
                    }
                    // The page advances after every accepted response, even an empty one.
                    mCurPageIndex++;
                    isRequesting = false;
                }
            });
            manager.request(mCurPageIndex, mUserId, mNewHomeWorkItem.getHgid(), mClassId);
        }

    }
    
    /**
     * Moves the first entry whose sid equals myselfId to index 0 and returns the same list, now
     * changed. For example, [A, B, me, C] becomes [me, A, B, C]. With no match, the order is
     * unchanged.
     */
    private List<NewWorkStudentSubmitBean> orderSubmitList(List<NewWorkStudentSubmitBean> list,
            String myselfId)
    {
        for (int i = 0; i < list.size(); i++)
        {
            NewWorkStudentSubmitBean bean = list.get(i);
            String sId = bean.getSid();
            if (sId.equals(myselfId))
            {
                list.remove(i);
                list.add(0, bean);
                break;
            }
        }
        return list;
    }
    
    
    /**
     * Shows the role's upload choices for the attachment kind and passes the chosen button index
     * to addAttachs.
     */
    private void showSheetDialog(int attchType) {
        ActionSheet.showSheetByWork(attchType, WorkDetailActivity.this, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                addAttachs(attchType, whichButton);
            }
        }, null);
    }
    
    /**
     * Button 0 records or captures new media; button 1 picks existing media. Pictures use the
     * camera or the multi-pick gallery, audio uses the recorder or the audio list, and video uses
     * the recorder or VideoChooseActivity with the COMMIT_HOMEWORK action.
     */
    private void addAttachs(int attchType, int whichButton) {
        Log.d("WorkDetail"," attchType = "+attchType + " whichButton = "+whichButton);
        if (HOMEWORK_TYPE_FOR_PIC == attchType) {
            if (whichButton == 0) {
                openImageCaptureMenu();
            } else if (whichButton == 1) {
                openCustomGallery();
            }
        } else if (HOMEWORK_TYPE_FOR_AUDIO == attchType) {
            if (0 == whichButton) {
                AudioRecordActivity.launchToCommit(this, mUserId, mNewHomeWorkItem.getHgid());
            } else if(1 == whichButton){
                AudioListActivity.launchToCommit(this, mUserId, mNewHomeWorkItem.getHgid());
            }
        } else if (HOMEWORK_TYPE_FOR_VIDEO == attchType) {
            if (0 == whichButton) {
                VideoRecordActivity.launchToCommit(this, mUserId, mNewHomeWorkItem.getHgid());
            } else if (1 == whichButton){
                // 本地选取视频文件
                Intent intent = new Intent(this,VideoChooseActivity.class);
                intent.setAction("COMMIT_HOMEWORK");
                intent.putExtra("UserId", mUserId);
                intent.putExtra("HwId", mNewHomeWorkItem.getHgid());
                startActivity(intent);
            }
        }
    }
    
    private void openImageCaptureMenu() {     
        // The camera screen returns an image path through onActivityResult under PICK_FROM_CAMERA.
        Intent intent = new Intent(WorkDetailActivity.this, UseCameraActivity.class);
        startActivityForResult(intent,PICK_FROM_CAMERA);

    }
    
    private void openCustomGallery() {
        // Starts the picker by an implicit action string, allowing up to 9 images and passing the
        // user and homework ids along.
        Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_UPLOAD");
        i.putExtra("limit", 9);
        i.putExtra("UserId", mUserId);
        i.putExtra("HwId",  mNewHomeWorkItem.getHgid());
        startActivityForResult(i, PICK_FROM_GALLARY);

    }

    /**
     * Back first closes an open comment bar; only a second press leaves through onBack.
     */
    public void onBackPressed() {
        if(mBottomCommentLayout != null){
            if(mBottomCommentLayout.getVisibility() == View.VISIBLE){
                hideInputMethod();
            } else {
                onBack();
            }
        } else{
            onBack();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // The bar and keyboard are hidden before sending, and the text stays in the field for
        // sendComment to read.
        case R.id.btn_comment_send:
            hideInputMethod();
            sendComment();
            break;
        default:
            break;
        }
    }
    
    /**
     * Receives button taps from the submission rows. Each handler either opens the comment bar,
     * sends a request or asks for confirmation first.
     */
    private WorkSubmitAdapter.OnItemBtnClickListener mWorkSubmitAdapterListener = new WorkSubmitAdapter.OnItemBtnClickListener() {
        @Override
        public void onCommentClicked(NewWorkStudentSubmitAnswerBean bean) {
            mCurCommentAnswerBean = bean;
            alertInputMethod();
        }

        @Override
        public void onPraiseClicked(NewWorkStudentSubmitAnswerBean bean) {
            // Toggles praise using the bean's flag: 0 sends a praise and 1 removes it. Any other
            // value does nothing.
            int praised = bean.getIsPraised();
            if (praised == 0)
            {
                sendPraise(bean);
            }
            else if (praised == 1)
            {
                sendDelPraise(bean);
            }
        }

        @Override
        public void onExtraClicked(NewWorkStudentSubmitAnswerBean bean)
        {
            openExtra(bean);
        }

        @Override
        public void onUploadClicked()
        {
            uploadHomework();
        }

        // Both delete handlers confirm first; only the positive button sends the request.
        @Override
        public void onDeleteAnswer(final NewWorkStudentSubmitAnswerBean bean,
                final List<NewWorkStudentSubmitAnswerBean> answerBeans, final NewWorkStudentSubmitBean studentBean)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(WorkDetailActivity.this);
            builder.setMessage("确定删除作业？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    deleteAnswer(bean, answerBeans, studentBean);
                }
            });
            builder.show();
        }

        @Override
        public void onDeleteComment(final NewWorkStudentSubmitAnswerBean bean)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(WorkDetailActivity.this);
            builder.setMessage("确定删除点评？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    sendDeleteComment(bean);
                }
            });
            builder.show();
        }
    };

    
    /**
     * Deletes one answer on the server. On "000000" it removes the answer locally; when that
     * empties the student's answer list, the whole submission is dropped, the submit state is
     * reverted and the count is recomputed.
     */
    private void deleteAnswer(final NewWorkStudentSubmitAnswerBean bean,
            final List<NewWorkStudentSubmitAnswerBean> answerBeans,
            final NewWorkStudentSubmitBean studentBean)
    {
        showDialog("请稍候");
        NewHomeWorkDelAnswerManager manager = new NewHomeWorkDelAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>()
        {

            @Override
            public void OnStart()
            {

            }

            @Override
            public void OnError(String error)
            {
                // The dialog is only dismissed while the activity is not finishing.
                if (!WorkDetailActivity.this.isFinishing())
                {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result)
            {
                if (!WorkDetailActivity.this.isFinishing())
                {
                    dismissdialog();
                }
                if (result != null)
                {
                    if (!TextUtils.isEmpty(result.getResult())
                            && result.getResult().equals("000000"))
                    {
                        // The answer is removed only if it is still in the list, so a repeated
                        // response does not remove anything further.
                        if (answerBeans.contains(bean))
                        {
                            answerBeans.remove(bean);
                            if (answerBeans.isEmpty())
                            {
                                if (mNewWorkStudentSubmitList.contains(studentBean))
                                {
                                    String cid = studentBean.getCid();
                                    mNewWorkStudentSubmitList.remove(studentBean);
                                    deleteSuccessRefreshView(cid);
                                    refreshSubmitNum();
                                }
                            }
                            if (mSubmitAdapter != null)
                            {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        manager.delete(bean.getAid(),bean.getHwId(),bean.getSid());
    }

    /**
     * Deletes the answer's first evaluation; addComment inserts new comments at index 0. The same
     * first entry is read again on success to remove it locally by eid.
     */
    private void sendDeleteComment(final NewWorkStudentSubmitAnswerBean bean)
    {
        showDialog("正在删除");
        NewHomeWorkDetailDeleteCommentManager manager = new NewHomeWorkDetailDeleteCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>()
        {
            @Override
            public void OnStart()
            {

            }

            @Override
            public void OnError(String error)
            {
                Log.e("WorkDetail", "homeWorkDetailComment, error = " + error);
                if (!WorkDetailActivity.this.isFinishing())
                {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result)
            {
                if (!WorkDetailActivity.this.isFinishing())
                {
                    dismissdialog();
                }
                if (result != null)
                {
                    Log.e("WorkDetail", "sendComment, result = " + result.getResult());
                    if (result.getResult().equals("000000"))
                    {
                        NewWorkStudentSubmitCommentBean commentBean = bean.getEvaluations().get(0);
                        String eid = commentBean.getEid();
                        deleteCommentView(bean, eid);
                    }
                }
            }
        });
        NewWorkStudentSubmitCommentBean commentBean = bean.getEvaluations().get(0);
        String eid = commentBean.getEid();
        manager.send(eid);
    }
    
    /**
     * Sends a praise as the acting user (a parent praises as the first child). On "000000" it
     * updates the bean locally through addPraise, and the adapter refreshes.
     */
    private void sendPraise(final NewWorkStudentSubmitAnswerBean bean) {
        Log.e("WorkDetail", "sendPraise");
        showDialog("请稍候");
        NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("WorkDetail", "sendPraise, error = " + error);
                if (!WorkDetailActivity.this.isFinishing()) {  
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!WorkDetailActivity.this.isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("WorkDetail", "sendPraise, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        addPraise(bean);
                    }
                }
            }
        });
        String aid = bean.getAid();
        String hgId = bean.getHwId();
        manager.praise(mUserId, mUserName, aid, hgId);
    }
    
    /**
     * Removes the acting user's praise. On "000000" it updates the bean locally through delPraise.
     */
    private void sendDelPraise(final NewWorkStudentSubmitAnswerBean bean) {
        Log.e("WorkDetail", "sendDelPraise");
        showDialog("请稍候");
        NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("WorkDetail", "sendDelPraise, error = " + error);
                if (!WorkDetailActivity.this.isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!WorkDetailActivity.this.isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("WorkDetail", "sendDelPraise, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        delPraise(bean);
                    }
                }
            }
        });
        String aid = bean.getAid();
        String hgId = bean.getHwId();
        manager.delPraise(mUserId, aid, hgId);
    }

    /**
     * Posts the text in the comment field for mCurCommentAnswerBean, tagged with the homework type
     * and the user's role.
     */
    private void sendComment(){
        showDialog("正在发送");
        NewHomeWorkDetailCommentManager manager = new NewHomeWorkDetailCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("WorkDetail", "homeWorkDetailComment, error = " + error);
                if (!WorkDetailActivity.this.isFinishing()) {  
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!WorkDetailActivity.this.isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("WorkDetail", "homeWorkDetailComment, result = " + result.getResult());
                    if(result.getResult().equals("000000")){
                        // The server's data field is used as the new comment's eid. The text is
                        // read from the field again when the response arrives.
                        addComment(mCurCommentAnswerBean, result.getData(), mCommentEdit.getText().toString());
                    }
                }

            }

        });
        
        String aId= mCurCommentAnswerBean.getAid();
        String sId = mCurCommentAnswerBean.getSid();
        String hgType = mNewHomeWorkItem.getHwType();
        String hgId = mCurCommentAnswerBean.getHwId();
        String evaluationContent = mCommentEdit.getText().toString();
        
        manager.homeWorkDetailComment(mUserId, mUserName, aId, evaluationContent, hgId, hgType, mUserType, sId);

    }
    
    /**
     * Local update after the server accepted the praise. The count goes up by one and the acting
     * user's name joins the names.
     */
    private void addPraise(NewWorkStudentSubmitAnswerBean bean){
        int praisedNum = bean.getPraisedNum();
        List<String> praisedNames = bean.getPraisedNames();
        // The bean's own names list is changed in place and set back on the bean.
        praisedNames.add(mUserName);
        praisedNum = praisedNum + 1;
        bean.setPraisedNum(praisedNum);
        bean.setPraisedNames(praisedNames);
        bean.setIsPraised(1);
        
        if (mSubmitAdapter != null)
        {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Reverts a praise locally. The acting user's name is removed only if present, but the count
     * always drops by one. For example, 3 with the name present becomes 2 and the name leaves the
     * list. The flag becomes 0.
     */
    private void delPraise(NewWorkStudentSubmitAnswerBean bean) {
        int praisedNum = bean.getPraisedNum();
        List<String> praisedNames = bean.getPraisedNames();
        if (praisedNames.contains(mUserName)) {
            praisedNames.remove(mUserName);
        }
        praisedNum = praisedNum - 1;
        bean.setPraisedNum(praisedNum);
        bean.setPraisedNames(praisedNames);
        bean.setIsPraised(0);
        
        if (mSubmitAdapter != null)
        {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds the comment from the acting user and inserts it at the head of the answer's
     * evaluations, so it is the first entry that sendDeleteComment would later target.
     */
    private void addComment(NewWorkStudentSubmitAnswerBean bean, String eid, String evaluationContent){
        List<NewWorkStudentSubmitCommentBean> evaluations = bean.getEvaluations();
        NewWorkStudentSubmitCommentBean commentBean = new NewWorkStudentSubmitCommentBean();
        commentBean.setAid(bean.getAid());
        commentBean.setEid(eid);
        commentBean.setOwnerId(mUserId);
        commentBean.setOwnerName(mUserName);
        commentBean.setEvaluationContent(evaluationContent);
        evaluations.add(0, commentBean);
        if (mSubmitAdapter != null)
        {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the first evaluation whose eid matches. No match leaves the list unchanged, but the
     * adapter is still notified.
     */
    private void deleteCommentView(NewWorkStudentSubmitAnswerBean bean, String eid)
    {
        List<NewWorkStudentSubmitCommentBean> evaluations = bean.getEvaluations();
        NewWorkStudentSubmitCommentBean commentBean = null;
        for (int i = 0; i < evaluations.size(); i++)
        {
            commentBean = evaluations.get(i);
            String commentId = commentBean.getEid();
            if (commentId.equals(eid))
            {
                evaluations.remove(commentBean);
                break;
            }
        }
        
        if (mSubmitAdapter != null)
        {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Opens only the answer's first resource, choosing the viewer by extension. Anything other
     * than png, jpg, mp3 or mp4 is ignored.
     */
    private void openExtra(NewWorkStudentSubmitAnswerBean bean){
        if (bean!= null){
            List<NewWorkExtraBean> newWorkExtraBeanList = bean.getFileResources();
            if(newWorkExtraBeanList != null && !newWorkExtraBeanList.isEmpty()){
                NewWorkExtraBean newWorkExtraBean = newWorkExtraBeanList.get(0);
                String type = newWorkExtraBean.getResourceExt();
                String fileUrl = newWorkExtraBean.getFileUrl();

                if("png".equalsIgnoreCase(type)||"jpg".equalsIgnoreCase(type)){
                    // 下载的地址
                    String url = fileUrl;

                    List<String> urls = new ArrayList<String>();
                    urls.add(url);
                    int index = 0;
                    ImagePackage imagePackage = new ImagePackage();
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(WorkDetailActivity.this, imagePackage ,index);
                } else if("mp3".equalsIgnoreCase(type)){
                    WorkExtraUtil.openAudio(WorkDetailActivity.this, fileUrl);
                } else if("mp4".equalsIgnoreCase(type)){
                    WorkExtraUtil.openVideo(WorkDetailActivity.this, fileUrl);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera capture continues. Its image path goes to the preview screen
        // for submitting, and a gallery result falls through the switch with no action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    String path = data.getStringExtra("image_path");
                    ImagePreviewActivity.launchToCommit(this, path, mUserId, mNewHomeWorkItem.getHgid());
                    break;
            }
        }
    }
    
    // 上传成功后标记为已提交
    private void uploadSuccessRefreshView(){
        // Only moves from 1 to 2. A state already at 2, or any other value, is left as it is.
        int hasSubmit = mNewHomeWorkItem.getHasSubmit();

        if(hasSubmit == 1){
            hasSubmit = 2;
            mNewHomeWorkItem.setHasSubmit(hasSubmit);

        }
    }
    
    // 删除成功后标记为未提交
    private void deleteSuccessRefreshView(String cid){
        // Only a parent or student whose state is 2 is switched back to 1, and a removal is then
        // posted with isAdd 2 and hasSubmit 1.
        if (!mUserType.equals(UserType.TEACHER.toString()))
        {
            if (mUserType.equals(UserType.PARENT.toString())
                    || mUserType.equals(UserType.STUDENT.toString()))
            {
                int hasSubmit = mNewHomeWorkItem.getHasSubmit();
                // 已提交
                if (hasSubmit == 2)
                {
                    hasSubmit = 1;
                    mNewHomeWorkItem.setHasSubmit(hasSubmit);
                    sendSubmitSuccessMsg(2, 1);
                }
            }
        }
    }
    
    /**
     * Handles upload-success Bundles from EventBus on the main thread. Bundle keys are
     * case-sensitive, so the bundles this activity posts under submitSuccess read false here and
     * are ignored.
     */
    public void onEventMainThread(Bundle bundle)
    {
        if (bundle != null)
        {
            boolean isSuccess = bundle.getBoolean("SubmitSuccess", false);
            String resId = bundle.getString("ResId");

            if (isSuccess)
            {
                // The list reloads and the item is marked submitted only for a new, non-empty
                // resource id. For example, two events both with id R reload once. Every success
                // event still records the id and reposts an add with hasSubmit 2.
                if (!TextUtils.isEmpty(resId) && !resId.equals(mSubmitResId))
                {
                    refreshSubmitData();
                    uploadSuccessRefreshView();
                }
                mSubmitResId = resId;
                sendSubmitSuccessMsg(1, 2);
            }
        }
    }
    
    /**
     * Posts the homework id, the current class id and the new submit state as a Bundle. isAdd is 1
     * after an upload and 2 after the last answer is deleted.
     */
    private void sendSubmitSuccessMsg(int isAdd, int hasSubmit)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("submitSuccess", true);
        bundle.putString("hwId", mNewHomeWorkItem.getHgid());
        bundle.putString("classId", mClassId);
        bundle.putInt("hasSubmit", hasSubmit);
        bundle.putInt("isAdd", isAdd);
        EventBus.getDefault().post(bundle);
    }
    
}
