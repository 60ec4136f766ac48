/*
 * Shows a feed of class or school posts that is always drawn from the local ArchivesShow table,
 * while the web managers only decide when that table is re-read and which page comes next.
 * onCreate reads the stored user, builds the views, the title filter and the composer menu, draws
 * the first page from the database, and 500 ms later starts a pull-to-refresh whose listener runs
 * loadArchvies or loadSchoolShow. Their callbacks call groupShow or schoolShow, which query one
 * page by offset and limit, put unsent posts in front, attach praises and either replace or extend
 * mArchivesShows. The mutable fields page, isRefresh, isRequesting, isSchool, currentSelected,
 * mCurClass and mUserType carry the mode between these steps. Broadcast receivers, EventBus events
 * and activity results patch the same list in place.
 */
package net.cylalix.app.eyu.ui.archives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.AlertMsg;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ArchivesClassShowManager;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.manager.ArchivesSchoolShowManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesSendFailureAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.anim.PathAnimation;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.SPUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.WidgetController;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import net.cylalix.app.eyu.widget.swipe.implments.SwipeItemMangerImpl;

/**
 * 家校通 -- 动态
 * 
 */

@SuppressLint("InflateParams")
public class ArchivesActivity extends BaseActivity implements
		OnClickListener {
	private View mainView;
	private TextView title;
	private ImageButton rightBtn;
	private Bitmap bitmap;
	private ImageView animImageView;
	private ImageView iv_user_logo;
	private JyUser jyUser;
	/**
	 * Height of the tapped list item, measured in animationAction and passed to the detail screen.
	 */
	private int item_height;
	/**
	 * Height of the title bar, measured once in onCreate and passed to the detail screen with each
	 * opened post.
	 */
	private int title_height;
	private View title_fake;
	private View headerView;
	/**
	 * Item height minus the height of its animated inner layout; the snapshot animation starts
	 * this far above the item's on-screen y.
	 */
	private int offset;
	private TextView tv_tourist_tip;
	private TextView mSchoolTv;
	private TextView mClassTv;
	private String areaCode;
	private ListView expandListView;
	private PopupWindow mFilterPopupWindow;
	private PopupWindow mMenuPopupWindow;
	/**
	 * Request code used when the publish screen is opened for a result.
	 */
	public static final int SEND_ARCHIVES = 99;
	/**
	 * Result code the publish screen returns with a new post in its "archive" bundle extra.
	 */
	public static final int SEND_ARCHIVES_COMPLETED = 100;
	/**
	 * Main-looper handler, created in initUI and cleared in onDestroy; message 999 restarts the
	 * pull-to-refresh after 500 ms.
	 */
	public static Handler mHandler;
	String platformCode;
	private ArchivesAutoListView listView;
	private View titleView;
	private Button networkTip;
	private SendArchivesSuccessReceiver mSendArchivesSuccessReceiver;
	private SendArchivesFailureReceiver mSendArchivesFailureReceiver;
	private SendPraiseSuccessReceiver mSendPraiseSuccessReceiver;
	private ArchivesFilter mArchivesFilter;
	private LinearLayout mClassSchool;
	private List<ClassEntity> mClassEntities;
	/**
	 * One-based page number of the next page to read; reset to 1 on every refresh and advanced
	 * only after a load returns data.
	 */
	private int page = 1;
	/**
	 * Extra row shift added to the page offset; only ever reset to 0 in the code here.
	 */
	private int page_offset = 0;
	private int page_size = ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE;
	/**
	 * When true, the next groupShow or schoolShow clears the adapter and rebuilds the list; when
	 * false, it appends.
	 */
	private boolean isRefresh = true;
	/**
	 * Guards the two network loaders so only one request runs at a time; cleared in every OnEnd
	 * and OnError.
	 */
	private boolean isRequesting = false;
	private boolean isManualRefresh = false;
	/**
	 * Selected class id; "-1" stands for all classes and "-2" for the school feed in the teacher
	 * filter menu.
	 */
	private String mClassId = "-1";
	private String userType;
	private String mUserType;
	private ArchivesPullToRefreshAutoLoadListView archivesPullToRefreshAutoLoadListView;
	private boolean isSchool = false;
	private String schoolId = "";
	/**
	 * JSON array of user-type codes sent with the school-show request, filled by the school branch
	 * of the filter menu.
	 */
	private String s_userType = "";
	private Archives_NewAdapter mAdapter;
	/**
	 * Backing list for mAdapter; null means the next read creates a new adapter instead of
	 * appending.
	 */
	private List<ArchivesShow> mArchivesShows = null;
	/**
	 * JSON array text of the class ids used by the group query and the class-show request, for
	 * example ["12"].
	 */
	private String mCurClass;

	/** 整个父布局 */
	private RelativeLayout composerButtonsWrapper;
	private ImageView composerButtonsWrapperBg;
	/** 是否弹出子按钮 */
	private boolean areButtonsShowing;
	/**
	 * Selected tab for parents and students: 0 is the class tab and 1 the school tab.
	 */
	private int currentSelected = -1;
	/**
	 * Total page count from the last class-show response; -1 means unknown, which lets load-more
	 * keep requesting.
	 */
	private int groupShowTotalPage = -1;
	private int schoolShowTotalPage = -1;
	/**
	 * JSON array of class ids kept next to mCurClass; set by initClass and by each filter pick.
	 */
	private String allClass;
	private View menuView;
	private View layoutNoData;
	/**
	 * List handed to the adapter of the send-failure list shown in the header.
	 */
	private List<String> archivesShowsSendFailureIds = new ArrayList<String>();
	private ListView archivesSendFailureLv;
	private ArchivesSendFailureAdapter adapter;
	private Intent archivesPublishservice;

	/**
	 * Starts this screen from any context with a plain intent.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, ArchivesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_fragment);
		// Watches connectivity changes so the network tip button can be shown or hidden;
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
        this.registerReceiver(broadcastReceiver, intentFilter);
        
        // Three receivers for the publish result and praise broadcasts; each is created before
        // registering so onDestroy can unregister it by reference.
        mSendArchivesSuccessReceiver = new SendArchivesSuccessReceiver();
        IntentFilter successIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER");
        registerReceiver(mSendArchivesSuccessReceiver, successIntentFilter);
        mSendArchivesFailureReceiver = new SendArchivesFailureReceiver();
        IntentFilter failureIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER");
        registerReceiver(mSendArchivesFailureReceiver, failureIntentFilter);
        mSendPraiseSuccessReceiver = new SendPraiseSuccessReceiver();
        IntentFilter praiseSuccessIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
        registerReceiver(mSendPraiseSuccessReceiver, praiseSuccessIntentFilter);
        
		// A stored user is required here, since its fields are read straight away without a null
		// check.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		schoolId = jyUser.getOrgid();
		areaCode = jyUser.getAreaCode();
		platformCode = jyUser.getPlatformCode();
		userType = EyuPreference.I().getUserType();
		// Views must exist first because initTitle, initRoteMenu and the list reads below all
		// touch them.
		initUI();
		currentSelected = 0;
		// Purges rows already marked deleted before the first page is read from the database.
		checkDeleteData();
		// Must run before initTitle, which reads mClassEntities and may narrow mCurClass to a
		// single class.
		initClass();
		initTitle();
		initRoteMenu();
		EventBus.getDefault().register(this);
		// Measured after initTitle so the title bar already has its final content.
		title_height = WidgetController.getHeight(title_fake);
		// Wires the composer buttons, which initRoteMenu has just inflated.
		setRoteMenu();

		// isSchool is only true here for the educator branch of initTitle, so everyone else first
		// sees the class feed from the database.
		if (isSchool) {
			schoolShow();
		} else {
			groupShow();
		}
		// The delayed refresh triggers the network load through the refresh listener set in
		// initUI, after the cached page is on screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				archivesPullToRefreshAutoLoadListView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The unread count is kept in preferences under "alertMsg" plus the person id and is
		// re-read on every resume.
		updateCommentNum(EyuPreference.I().getInt(
				"alertMsg" + EyuPreference.I().getPersonId(), 0));
		// Loads the small avatar here, replacing the larger one set in initUI, each time the
		// screen comes back.
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYSMALLHEADBYID + jyUser.getPersonid(), iv_user_logo,
				EyuApplication.defaultOptions());
		// Re-applies the white selected style to whichever tab currentSelected names.
		if (currentSelected == 0) {
			mClassTv.setSelected(true);
			mClassTv.setTextColor(Color.WHITE);
		} else if (currentSelected == 1) {
			mSchoolTv.setSelected(true);
			mSchoolTv.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Removes every ArchivesShow row flagged Delete in one statement; entities already loaded in
	 * the session stay attached to it.
	 */
	private void checkDeleteData(){
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		qb.where(ArchivesShowDao.Properties.Delete.eq(true));
		DeleteQuery<ArchivesShow> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * 初始化班级信息
	 */
	private void initClass() {
		// Builds the all-classes filter; for classes with ids 5 and 7, allClass and mCurClass both
		// become ["5","7"]. If parsing yields null, both stay unset.
		String classInfo = jyUser.getClassEntitys();
		mClassEntities = ClassEntitysManager.paserClassEntities(classInfo);
		if (mClassEntities != null) {
			List<String> clazz = new ArrayList<String>();
			for (int i = 0; i < mClassEntities.size(); i++) {
				ClassEntity classEntity = mClassEntities.get(i);
				clazz.add(classEntity.getClassId());
			}
			allClass = new Gson().toJson(clazz);
			mCurClass = allClass;
		}
	}

	/**
	 * 根据不同身份初始化title数据，其中老师的中间标题为可筛选班级
	 */
	private void initTitle() {
		// Branches by user type: parents and students get class and school tabs, teachers a filter
		// menu, educators the school feed, and any other type sees only the tourist tip.
		rightBtn.setVisibility(View.VISIBLE);
		String userType = EyuPreference.I().getUserType();
		if (UserType.PARENT.toString().equals(userType)
				|| UserType.STUDENT.toString().equals(userType)) {
			title.setVisibility(View.GONE);
			mClassSchool.setVisibility(View.VISIBLE);
		} else if (UserType.TEACHER.toString().equals(userType)) {
			// A teacher with no classes keeps the default mCurClass and a fixed title with no
			// menu.
			if (mClassEntities == null || mClassEntities.size() == 0) {
				title.setText(R.string.archives_class);
			} else {
				initFilterMenu();
				// With several classes the menu offers each class, "全部班级" with id "-1" and "学校"
				// with id "-2".
				if (mClassEntities.size() > 1) {
					title.setBackgroundResource(R.drawable.button_selector);
					title.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(
									R.drawable.icon_zone_filter), null);
					title.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
							List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
							for (ClassEntity classEntity : mClassEntities) {
								ArchivesFilter archivesFilter = new ArchivesFilter();
								archivesFilter.setId(classEntity.getClassId());
								archivesFilter.setName(classEntity
										.getClassName());
								archivesFilters.add(archivesFilter);
							}
							ArchivesFilter archivesAllFilter = new ArchivesFilter();
							archivesAllFilter.setId("-1");
							archivesAllFilter.setName("全部班级");
							archivesFilters.add(archivesAllFilter);
							ArchivesFilter archivesScFilter = new ArchivesFilter();
							archivesScFilter.setId("-2");
							archivesScFilter.setName("学校");
							archivesFilters.add(archivesScFilter);
							// Drops the entry whose name matches the current title, so a menu
							// opened while "学校" is shown lists only the classes and "全部班级".
							for (int i = 0; i < archivesFilters.size(); i++) {
								if (!archivesFilters.get(i).getName()
										.equals(title.getText().toString())) {
									archivesFilterstemp.add(archivesFilters
											.get(i));
								}
							}

							showFilterMenu(archivesFilterstemp, true);
						}
					});
					// The first class is the default selection, so mCurClass narrows from all
					// classes to, for example, ["12"].
					title.setText(mClassEntities.get(0).getClassName());
					mClassId = mClassEntities.get(0).getClassId();
					mCurClass = transformSingleStrToArrayStr(mClassId);
				} else {
					title.setBackgroundResource(R.drawable.button_selector);
					title.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(
									R.drawable.icon_zone_filter), null);
					title.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
							List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
							for (ClassEntity classEntity : mClassEntities) {
								ArchivesFilter archivesFilter = new ArchivesFilter();
								archivesFilter.setId(classEntity.getClassId());
								archivesFilter.setName(classEntity
										.getClassName());
								archivesFilters.add(archivesFilter);
							}
							ArchivesFilter archivesScFilter = new ArchivesFilter();
							archivesScFilter.setId("-2");
							archivesScFilter.setName("学校");
							archivesFilters.add(archivesScFilter);
							for (int i = 0; i < archivesFilters.size(); i++) {
								if (!archivesFilters.get(i).getName()
										.equals(title.getText().toString())) {
									archivesFilterstemp.add(archivesFilters
											.get(i));
								}
							}

							showFilterMenu(archivesFilterstemp, true);
						}
					});
					// Same default as above: first class selected and mCurClass set to its
					// one-element JSON array.
					mClassId = mClassEntities.get(0).getClassId();
					mCurClass = transformSingleStrToArrayStr(mClassId);
					title.setText(mClassEntities.get(0).getClassName());
				}
			}
		} else if (UserType.EDUCATOR.toString().equals(userType)) {
			// Educators only read the school feed, so onCreate calls schoolShow and refresh uses
			// loadSchoolShow.
			isSchool = true;
			title.setText("学校");
		} else {
			// Unknown user types get no list: isRefresh is cleared, the title bar and list are
			// hidden and the tourist tip is shown.
			isRefresh = false;
			titleView.setVisibility(View.GONE);
			archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
			tv_tourist_tip.setVisibility(View.VISIBLE);
		}
		
		// The add button opens the publish screen for a result; onActivityResult handles the
		// SEND_ARCHIVES_COMPLETED reply.
		rightBtn.setImageResource(R.drawable.app_add_icon);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到内容编辑界面
				Intent intent = new Intent(ArchivesActivity.this,
						ArchivesPublishActivity.class);
				startActivityForResult(intent, SEND_ARCHIVES);
			}
		});
	}

	/**
	 * Number of composer buttons wired in setRoteMenu; the click handlers read it to animate the
	 * other buttons.
	 */
	private int count = 0;
	/**
	 * Drops the composer popup under the given view and runs the open or close animation through
	 * showOp.
	 */
	private void showMenu(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		mMenuPopupWindow.showAsDropDown(v);
		showOp();
	}
	/**
	 * Builds the full-screen composer popup once; dismissing it clears areButtonsShowing and stops
	 * the add button's rotation.
	 */
	private void initRoteMenu(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.archives_menu_filter_panel, null);
		mMenuPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mMenuPopupWindow.setTouchable(true);
		mMenuPopupWindow.setFocusable(true);
		mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				areButtonsShowing = false;
				rightBtn.clearAnimation();
			}
			
		});

		composerButtonsWrapper = (RelativeLayout) menuView.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsWrapperBg = (ImageView) menuView.findViewById(R.id.composer_buttons_wrapper_bg);
		Button btn_sc = (Button) menuView.findViewById(R.id.composer_button_sc);
		Button btn_log = (Button) menuView.findViewById(R.id.composer_button_log);
		Button btn_record = (Button) menuView.findViewById(R.id.composer_button_record);
		// Button labels depend on the user type; educators get an extra "我的校园秀" button tagged "4"
		// while the record button is hidden.
		if (UserType.PARENT.toString().equals(userType)
				|| UserType.STUDENT.toString().equals(userType)) {
			btn_log.setText("日记");
			btn_record.setText("成长档案");
		}else if (UserType.TEACHER.toString().equals(userType)){
			btn_log.setText("日志");
			btn_record.setText("成长档案");
		}else if (UserType.EDUCATOR.toString().equals(userType)){
			btn_log.setText("日志");
			btn_sc.setText("我的校园秀");
			btn_sc.setVisibility(View.VISIBLE);
			btn_sc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_archives_record),null,null,null);
			btn_sc.setTag("4");
			btn_record.setVisibility(View.GONE);
		}
		// A finger lifted outside the button area plays the close animation and dismisses the
		// popup 1000 ms later so the animation can finish; returning true consumes every touch.
		menuView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.composer_buttons_wrapper);
				int x=(int) event.getX();
				int y=(int) event.getY();
				Rect rect = new Rect();
				view.getHitRect(rect);//获得一局区域  
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(!rect.contains(x, y)){  
						showOp();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
									mMenuPopupWindow.dismiss();
								}
							}
						}, 1000);
				    }  
				}
				return true;
			}
			
		});
		// Settings are applied before update so they take effect on the popup window.
		mMenuPopupWindow.setOutsideTouchable(true);
		mMenuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mMenuPopupWindow.update();
	}
	/**
	 * 初始化班级筛选弹窗
	 */
	private void initFilterMenu() {
		// The local menuView hides the field of the same name; this one belongs only to the class
		// filter popup.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(
				R.layout.archives_filter_panel, null);
		expandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Back or Menu closes the filter popup on the first key press only; returning false lets
		// the key continue.
		expandListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0
						&& mFilterPopupWindow != null
						&& mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				return false;
			}
		});
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// Lifting a finger outside the list area closes the filter popup immediately.
		menuView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView1);
				int x=(int) event.getX();
				int y=(int) event.getY();
				Rect rect = new Rect();
				view.getHitRect(rect);//获得一局区域  
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(!rect.contains(x, y)){  
						if(mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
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

		// Restores the down arrow when the popup closes; showFilterMenu sets the up arrow when it
		// opens.
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				
				title.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.icon_zone_filter), null);
			}
			
		});

	}

	/**
	 * 显示筛选菜单
	 * 
	 * @param list
	 * @param isClass
	 *            区分是否为班级筛选
	 */
	private void showFilterMenu(final List<ArchivesFilter> list,
			final boolean isClass) {
		// A new adapter and item listener are set on each open, so the isClass flag captured here
		// applies to this showing.
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, list);
		expandListView.setAdapter(adapter);
		expandListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// The popup is closed before the filter is applied so the list redraw is not
				// hidden behind it.
				if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				ArchivesFilter archivesFilter = (ArchivesFilter) ((Adapter) parent
						.getAdapter()).getItem(position);
				mArchivesFilter = archivesFilter;
				// Picking "-2" switches to the school feed; any other id keeps the class feed.
				if (isClass) {
					if(archivesFilter.getId().equals("-2")){
						isSchool = true;
					}else{
						isSchool = false;
					}
					// The pick narrows both JSON strings to its id; for id 9 both become ["9"].
					List<String> clazz = new ArrayList<String>();
					clazz.add(archivesFilter.getId());
					allClass = new Gson().toJson(clazz);
					mClassId = archivesFilter.getId();
					mCurClass = transformSingleStrToArrayStr(mClassId);
					// For "全部班级" the class list is parsed again from the user and both strings
					// widen back to every class id.
					if (archivesFilter.getId().equals("-1")) {
						
						String classInfo = jyUser.getClassEntitys();
						mClassEntities = ClassEntitysManager
								.paserClassEntities(classInfo);
						if (mClassEntities != null) {
							List<String> all = new ArrayList<String>();
							for (int i = 0; i < mClassEntities.size(); i++) {
								ClassEntity classEntity = mClassEntities.get(i);
								all.add(classEntity.getClassId());
							}
							allClass = new Gson().toJson(all);
							mCurClass = allClass;
						}
					}
				} else {
					// 学校筛选
					isSchool = true;
					mUserType = archivesFilter.getId();
					if(!TextUtils.isEmpty(mUserType)){
						if("-1".equals(mUserType)){
							List<String> all = new ArrayList<String>();
							all.add("1");
							all.add("3");
							s_userType = new Gson().toJson(all);
						}else{
							List<String> all = new ArrayList<String>();
							all.add("2");
							s_userType = new Gson().toJson(all);
						}
					}

				}
				// The title now names the pick, which the next opening of the menu leaves out.
				title.setText(archivesFilter.getName());
				
				// The cached page for the new filter is drawn from the database first; the refresh
				// listener set in initUI then runs the network load.
				isRefresh = true;
				if (isSchool) {
					schoolShow();
				} else {
					groupShow();
				}
				archivesPullToRefreshAutoLoadListView.setRefreshing(false);
			}
		});

		int[] location = new int[2];
		title.getLocationOnScreen(location); 
		// Anchors the popup under the title and flips the arrow icon up.
		mFilterPopupWindow.showAsDropDown(title);
		title.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.icon_zone_filter_up), null);
	}
	
	/**
	 * Wraps one value as a JSON array, "12" becoming ["12"]; an empty or null value gives an empty
	 * string.
	 */
	private String transformSingleStrToArrayStr(String str){
		String s = "";
		if(!TextUtils.isEmpty(str)){
			List<String> list = new ArrayList<String>();
			list.add(str);
			s = new Gson().toJson(list);
		}
		return s;
	}
	
	private void setRoteMenu(){
		// Educators wire one child fewer, so with four children only the first three respond to
		// clicks.
		count = composerButtonsWrapper.getChildCount();
		if(userType.equals(UserType.EDUCATOR.toString())){
			count--;
		}
		for (int i = 0; i < count; i++) {
			final View smallIcon = composerButtonsWrapper.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A click rotates the add button back, enlarges the pressed button, shrinks
					// the others and fades the background before routing.
					rightBtn.startAnimation(PathAnimation.getRotateAnimation(-225, 0, 300));
					areButtonsShowing = !areButtonsShowing;
					smallIcon.startAnimation(PathAnimation.getMaxAnimation(400));
					for (int j = 0; j < count; j++) {
						if(j != position){
							View otherIcon = composerButtonsWrapper.getChildAt(j);
							otherIcon.startAnimation(PathAnimation.getMiniAnimation(300));
						}
					}
					changeMenuBackgroud();
					// The popup is closed 1000 ms later so the button animations can play.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
								mMenuPopupWindow.dismiss();
							}
						}
					}, 1000);
					// The button's tag string picks the target: "1" and "2" open the publish
					// screen with type 0 or 1, "3" the school show and "4" the group-up screen.
					String tag = (String) arg0.getTag();
					if("1".equals(tag)){
						Intent intent = new Intent(ArchivesActivity.this,ArchivesPublishActivity.class);
						intent.putExtra("type", 0);
						startActivity(intent);
					}else if("2".equals(tag)){
						Intent intent = new Intent(ArchivesActivity.this,ArchivesPublishActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}else if("3".equals(tag)){
						Intent intent = new Intent(ArchivesActivity.this,ArchivesSchoolShowActivity.class);
						startActivity(intent);
					}else if("4".equals(tag)){
						ArchivesGroupUpActivity.launch(ArchivesActivity.this);
					}
				}

			});
		}
	}
	

	/**
	 * EventBus delivery on the main thread; isRefresh takes the bundle value even when the
	 * broadcast name does not match.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			isRefresh = bundle.getBoolean("refresh");
			if ("net.cylalix.app.eyu.broadcast.archives".equals(broadcast) && isRefresh) {
				// A matching refresh event reads page 1 of the current mode again from the
				// database.
				page = 1;
				if (isSchool) {
					schoolShow();
				} else {
					groupShow();
				}
			}
		}
	}

	/**
	 * 用收到的动态替换列表中 id 相同的条目
	 * 
	 * @param show
	 */
	public void onEventMainThread(ArchivesShow show) {
		// Every entry with the same id is swapped in place, so the list size and loop index stay
		// stable; mArchivesShows must already exist.
		if (show != null) {
			for (int i = 0; i < mArchivesShows.size(); i++) {
				ArchivesShow archivesShow = mArchivesShows.get(i);
				if (archivesShow.getId().equals(show.getId())) {
					mArchivesShows.remove(i);
					mArchivesShows.add(i, show);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The event only triggers a re-read; the badge count still comes from preferences.
	 */
	public void onEventMainThread(AlertMsg msg) {
		if (msg != null) {
			updateCommentNum(EyuPreference.I().getInt(
					"alertMsg" + EyuPreference.I().getPersonId(), 0));
		}
	}

	/**
	 * Each receiver and the EventBus subscription are released before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if(mSendArchivesSuccessReceiver != null){
			unregisterReceiver(mSendArchivesSuccessReceiver);
		}
		if(mSendArchivesFailureReceiver != null){
			unregisterReceiver(mSendArchivesFailureReceiver);
		}
		if(mSendPraiseSuccessReceiver != null){
			unregisterReceiver(mSendPraiseSuccessReceiver);
		}
		EventBus.getDefault().unregister(this);
		// The handler is static, so its pending messages are removed and the reference cleared to
		// stop a message 999 reaching this finished screen.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns at once while another request runs; otherwise marks one in flight until a callback
	 * clears the flag.
	 */
	private void loadArchvies() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		ArchivesClassShowManager manager = new ArchivesClassShowManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<ArchivesShowList>(){

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String respStr) {
				// On an error with a body, the spinners stop, the cached page is drawn from the
				// database and the page still advances.
				if(!TextUtils.isEmpty(respStr)){
					archivesPullToRefreshAutoLoadListView.onRefreshComplete();
					listView.hideLoadingView();
					groupShow();
					page += 1;
				}
				isRequesting = false;
			}

			@Override
			public void OnEnd(ArchivesShowList result) {
				// On success the time is saved under "lastRefreshGroupShowTime", which the refresh
				// label in initUI shows next time.
				archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				String currentDate = DateUtil.getCurDateStr();
				if(!isFinishing()){
					SPUtil.setParam(ArchivesActivity.this, "lastRefreshGroupShowTime", currentDate);
				}
				listView.hideLoadingView();
				// setup re-reads the database only when the response carries posts; page advances
				// whenever a result object arrives.
				if (result != null) {
					setup(result);
					page += 1;
				}
				isRequesting = false;
			}
			
		});
		// Requests the current page for mCurClass with a page size of 20.
		manager.findClassShow(mCurClass, schoolId, areaCode, platformCode, page, 20);
	}
	
	private void groupShow(){
		Log.e("peng", "personid = " + jyUser.getPersonid());
		// Skips the database work once the activity is finishing.
		if(isFinishing()){
			return;
		}
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		// A refresh resets the offset, empties the adapter and drops the list so a new adapter is
		// built below.
		if(isRefresh){
			page_offset = 0;
			if(mAdapter != null){
				mAdapter.clear();
			}
			mArchivesShows = null;
		}
		// Rows are skipped by whole pages: if page_size were 10, page 3 would read rows 20 to 29.
		qb.offset(page_offset + (page - 1) * page_size);
		qb.limit(page_size);
		if(!TextUtils.isEmpty(mCurClass)){
			// For the literal "-1", each class adds a LIKE condition; whereOr needs two conditions
			// plus an array, so three or more are split, and a single class adds none.
			if("-1".equals(mCurClass)){
				if(mClassEntities != null){
					int count = mClassEntities.size();
					WhereCondition[] classIds1= new WhereCondition[count];
					for(int i = 0; i < mClassEntities.size(); i++){
						String id = mClassEntities.get(i).getClassId();
						WhereCondition we = ArchivesShowDao.Properties.ClassId.like("%" + id + "%");
						classIds1[i] = we;
					}
					if(count > 2){
						WhereCondition[] classIds2 = new WhereCondition[count - 2];
						for(int i = 2; i < classIds1.length; i++){
							classIds2[i - 2] = classIds1[i];
						}
						qb.whereOr(classIds1[0], classIds1[1], classIds2);
					}else if(count == 2){
						qb.whereOr(classIds1[0], classIds1[1]);
					}
				}
			}else{
				// mCurClass is parsed as a JSON list; rows match when ClassId equals ["0"] or
				// contains any listed id, so ["12"] matches ["0"] and any ClassId containing 12.
				Gson gson = new Gson();
				List<String> list = gson.fromJson(mCurClass, new TypeToken<List<String>>() {}.getType());
				List<String> classidList = new ArrayList<String>();
				classidList.add("0");
				String classid = new Gson().toJson(classidList);
				if(list != null && !list.isEmpty()){
					WhereCondition[] classIds1= new WhereCondition[list.size()];
					for(int i = 0; i < list.size(); i++){
						WhereCondition we = ArchivesShowDao.Properties.ClassId.like("%" + list.get(i) + "%");
						classIds1[i] = we;
					}
					qb.whereOr(ArchivesShowDao.Properties.ClassId.eq(classid),ArchivesShowDao.Properties.ClassId.eq(classid), classIds1);
				}else{
					qb.where(ArchivesShowDao.Properties.ClassId.eq(classid));
				}
			}
		}
		// Group-show type must contain 2 or equal exactly ["6"].
		List<String> typeList = new ArrayList<String>();
		typeList.add("6");
		String other = new Gson().toJson(typeList);
		qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%2%"), ArchivesShowDao.Properties.GroupShowType.eq(other)));
		// Only posts fetched from the server and sent successfully are paged here, newest share
		// date first.
		qb.where(ArchivesShowDao.Properties.isFromNet.eq(true),ArchivesShowDao.Properties.isSendSuccess.eq(true));
		qb.orderDesc(ArchivesShowDao.Properties.ShareDate);
		List<ArchivesShow> allArchivesShows = qb.list();
		List<ArchivesShow> archivesShows = new ArrayList<ArchivesShow>();
		Log.e("peng", "allArchivesShows size = " + allArchivesShows.size());
		// Rows flagged deleted are dropped after the query, so a page can hold fewer than
		// page_size rows.
		for(ArchivesShow archivesShow : allArchivesShows){
			if(!archivesShow.getDelete()){
				archivesShows.add(archivesShow);
			}
		}
		// Every row not sent successfully is read on each call, unpaged, and put in front in
		// newest-first order.
		QueryBuilder<ArchivesShow> qbSendFailure = mArchivesShowDao.queryBuilder();
		qbSendFailure.where(ArchivesShowDao.Properties.isSendSuccess.eq(false));
		qbSendFailure.whereOr(ArchivesShowDao.Properties.isFromNet.eq(false),ArchivesShowDao.Properties.isSendSuccess.eq(false));
		qbSendFailure.orderDesc(ArchivesShowDao.Properties.ShareDate);
		List<ArchivesShow> groupShowsSendFailure = qbSendFailure.list();
		if(groupShowsSendFailure != null){
			for(int i = 0; i < groupShowsSendFailure.size(); i++){
				archivesShows.add(i, groupShowsSendFailure.get(i));
			}
		}
		Log.e("peng", "size = " + archivesShows.size());
		// Each post gets its praise list, newest first, and a praise count equal to that list's
		// size.
		for (ArchivesShow aShow : archivesShows) {
			ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
			QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
			apqb.where(ArchivesPraiseDao.Properties.Archives_id
					.eq(aShow.getId()));
			apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
			List<ArchivesPraise> archivesPraises = apqb.list();
			aShow.setArchivesPraises(archivesPraises);
			aShow.setPraiseCount(archivesPraises.size());
		}
		// In append mode only posts the list does not already contain are added, which keeps
		// repeated failed-send rows from stacking up.
		if(mArchivesShows != null){
			for(int i = 0; i < archivesShows.size(); i++){
				ArchivesShow archivesShow = archivesShows.get(i);
				if (!mArchivesShows.contains(archivesShow)) {
					mArchivesShows.add(archivesShow);
				}
			}
			mAdapter.setValue(mArchivesShows);
			// More data is announced only when a full page came back; this code never turns it
			// off.
			if(archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE){
				mAdapter.setHasMoreData(true);
			}
		}else{
			// First read after a refresh: the page becomes the list of a new adapter with
			// single-open swipe rows.
			mArchivesShows = archivesShows;
			Log.i("aaa", "Archives_NewAdapter....db");
			mAdapter = new Archives_NewAdapter(this, mArchivesShows, "v", this);
			mAdapter.setMode(SwipeItemMangerImpl.Mode.Single);
			listView.setAdapter(mAdapter);
			if(archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE){
				mAdapter.setHasMoreData(true);
			}
		}
		// The empty view shows only after a refresh that found nothing; an empty load-more leaves
		// the list visible.
		if(mArchivesShows != null){
			if(isRefresh && mArchivesShows.size() == 0){
				layoutNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				layoutNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * 数据填充
	 */
	private void setup(final ArchivesShowList newArchvies) {
		// Stores the total page count that load-more compares page against, then re-reads the
		// database only if posts arrived.
		ArchivesShowMap archivesShowMap = newArchvies.getShowMap();
		if (archivesShowMap != null) {
			groupShowTotalPage = archivesShowMap.getTotalPage();
			final List<ArchivesShow> tempArchivesShows = archivesShowMap.getDatas();
			if (tempArchivesShows != null && tempArchivesShows.size() != 0) {
				groupShow();
			}
		}
	}

	/**
	 * Hides the badge at zero and otherwise writes the count into it.
	 */
	private void updateCommentNum(int unReadCount) {
		headerView.findViewById(R.id.leftLayout).setVisibility(unReadCount != 0 ? View.VISIBLE : View.GONE);
		if (unReadCount != 0) {
			String s = unReadCount + "";
			((TextView) headerView.findViewById(R.id.tv_num)).setText(s);
		}
	}

	public void initUI() {
		titleView = findViewById(R.id.title_bar);

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		// The left button simply closes this screen.
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);

		title = (TextView) findViewById(R.id.title);
		networkTip = (Button) findViewById(R.id.networkTip);
		// The network tip opens the system settings screen.
		networkTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		mClassSchool = (LinearLayout) findViewById(R.id.ll_class_school);
		mClassTv = (TextView) findViewById(R.id.tv_class);
		mSchoolTv = (TextView) findViewById(R.id.tv_school);
		mClassTv.setOnClickListener(this);
		mSchoolTv.setOnClickListener(this);
		// The class tab starts selected; onResume re-applies the style from currentSelected.
		mClassTv.setSelected(true);
		mClassTv.setTextColor(Color.WHITE);

		mainView = findViewById(R.id.main_layout);
		layoutNoData = findViewById(R.id.layout_no_data);

		tv_tourist_tip = (TextView) findViewById(R.id.tv_tourist_tip);
		LayoutInflater inflater = LayoutInflater.from(this);
		// title_fake is the same title bar view, used only to measure its height.
		title_fake = findViewById(R.id.title_bar);
		animImageView = (ImageView) findViewById(R.id.iv_anim);
		archivesPullToRefreshAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView1);
		// Public and static, so code holding the class can post message 999 to restart the refresh
		// after 500 ms.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 999) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							archivesPullToRefreshAutoLoadListView
									.setRefreshing(false);
						}
					}, 500);
				}
			}
		};
		listView = archivesPullToRefreshAutoLoadListView.getRefreshableView();
		// Load-more always appends, so isRefresh is cleared before choosing a source by user type
		// and tab.
		listView.setOnLoadMoreListener(new OnLoadMoreListener(){
			@Override
			public void onLoadMore(int count) {
				Log.e("peng", "achrives on load more, count = " + count);
				isRefresh = false;
				if (UserType.PARENT.toString().equals(userType)
						|| UserType.STUDENT.toString().equals(userType)) {
					if (currentSelected == 1) {
						loadSchoolShow();
					} else if (currentSelected == 0) {
						// Class posts load while page is within the known total or the total is
						// still -1; with a total of 3, page 4 shows "没有更多动态" and stops the
						// spinner.
						if(page <= groupShowTotalPage || groupShowTotalPage == -1){
							loadArchvies();
						}else{
							ToastUtil.showToast(ArchivesActivity.this, "没有更多动态");
							listView.hideLoadingView();
						}
					}
				} else if (UserType.TEACHER.toString().equals(userType)) {
					// Teachers load school posts only after picking the "-2" filter entry.
					if (mArchivesFilter != null  &&  "-2".equals(mArchivesFilter.getId())) {
						loadSchoolShow();
					} else {
						if(page <= groupShowTotalPage || groupShowTotalPage == -1){
							loadArchvies();
						}else{
							ToastUtil.showToast(ArchivesActivity.this, "没有更多动态");
							listView.hideLoadingView();
						}
					}
				} else if (UserType.EDUCATOR.toString().equals(userType)) {
					// Educators always page through the school feed.
					loadSchoolShow();
				}
			}
		});
		archivesPullToRefreshAutoLoadListView
				.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ArchivesAutoListView> refreshView) {
				// The refresh label shows the last refresh time saved by the matching OnEnd, or
				// now when none is stored.
				ILoadingLayout mILoadingLayout = archivesPullToRefreshAutoLoadListView
						.getLoadingLayoutProxy(true, false);
				// A refresh restarts at page 1 and rebuilds the list; isSchool wins over the tab,
				// then the tab picks the source.
				page = 1;
				isRefresh = true;
				if (isSchool) {
					mILoadingLayout.setRefreshingLabel("正在刷新\n最后刷新:" + SPUtil.getParam(ArchivesActivity.this, "lastRefreshSchoolShowTime", DateUtil.getDateStr(ArchivesActivity.this, System.currentTimeMillis())));
					loadSchoolShow();
				} else if (currentSelected == 1) {
					mILoadingLayout.setRefreshingLabel("正在刷新\n最后刷新:" + SPUtil.getParam(ArchivesActivity.this, "lastRefreshSchoolShowTime", DateUtil.getDateStr(ArchivesActivity.this, System.currentTimeMillis())));
					loadSchoolShow();
				} else if (currentSelected == 0) {
					mILoadingLayout.setRefreshingLabel("正在刷新\n最后刷新:" + SPUtil.getParam(ArchivesActivity.this, "lastRefreshGroupShowTime", DateUtil.getDateStr(ArchivesActivity.this, System.currentTimeMillis())));
					loadArchvies();
				}

			}
		});

		// Header with avatar, name and organisation; its unread badge area routes through onClick
		// to the new-comments screen.
		headerView = inflater.inflate(R.layout.archives_header, null);
		headerView.findViewById(R.id.leftLayout).setOnClickListener(this);
		headerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArchivesGroupUpActivity.launch(ArchivesActivity.this);
			}
		});
		// These locals hide the fields of the same names and re-read the user type and the stored
		// user.
		String userType = EyuPreference.I().getUserType();
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String name = jyUser.getName();
		String school;
		// Missing organisation or class names become empty strings so the header text can join
		// them.
		if (TextUtils.isEmpty(jyUser.getOrganame())) {
			school = "";
		} else {
			school = jyUser.getOrganame();
		}

		String clazz;
		if (TextUtils.isEmpty(jyUser.getClassname())) {
			clazz = "";
		} else {
			clazz = jyUser.getClassname();
		}

		iv_user_logo = (ImageView) headerView.findViewById(R.id.iv_user_icon);
		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		TextView tv_sc = (TextView) headerView.findViewById(R.id.tv_sc);
		View topView = (View) headerView.findViewById(R.id.layout_top);
		// Failed posts are listed in the header, and tapping one opens the group-up screen.
		archivesSendFailureLv = (ListView) headerView.findViewById(R.id.lv_archives_send_failure);
		adapter = new ArchivesSendFailureAdapter(this, archivesShowsSendFailureIds);
		archivesSendFailureLv.setAdapter(adapter);
		archivesSendFailureLv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ArchivesGroupUpActivity.launch(ArchivesActivity.this);
			}
		});

		// Teachers and educators see only the school name; parents and students see school and
		// class joined.
		if (UserType.TEACHER.toString().equals(userType)) {
			tv_sc.setText(school);
			topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
		} else if (UserType.PARENT.toString().equals(userType)
				|| UserType.STUDENT.toString().equals(userType)) {
			tv_sc.setText(school + clazz);
			topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
		} else {
			tv_sc.setText(school);
			topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
		}

		tv_name.setText(name);
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYHEADBYID + jyUser.getPersonid(), iv_user_logo,
				EyuApplication.defaultOptions());
		// The header is added as a non-selectable list row.
		listView.addHeaderView(headerView,null,false);
	}

	/**
	 * Plays the open transition: the item snapshot slides from its position to the top over 1000
	 * ms while the list fades out over 500 ms.
	 */
	public void startDrag(Bitmap bm, int y, final ArchivesShow archivesShow) {
		stopDrag();
		animImageView.setImageBitmap(bm);
		animImageView.setScaleType(ScaleType.FIT_XY);
		Animation animation = aninUp(y, archivesShow);

		AlphaAnimation alphAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphAnimation.setDuration(500);
		alphAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The list hides for 2000 ms, long enough for the slide and the detail screen
				// launch.
				listView.setVisibility(View.GONE);
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
					}
				}, 2000);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animImageView.startAnimation(animation);
		listView.startAnimation(alphAnimation);
	}

	/**
	 * Slides from y minus offset down to its resting place over 1000 ms and keeps the final
	 * position.
	 */
	private Animation aninUp(final int y, final ArchivesShow archivesShow) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, y - offset,
				0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				animImageView.setVisibility(View.VISIBLE);
				// The snapshot is cleared 1200 ms after the start, just after the slide ends.
				animImageView.postDelayed(new Runnable() {

					@Override
					public void run() {
						stopDrag();
					}
				}, 1200);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// At the end the detail screen gets the post plus the geometry it needs to match
				// this transition.
				Intent intent = new Intent(ArchivesActivity.this, ArchivesDetailActivity.class);
				intent.putExtra("title_height", title_height);
				intent.putExtra("item_height", item_height);
				intent.putExtra("y", y);
				intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
				intent.putExtra("offset", offset);
				startActivity(intent);
			}
		});
		return animation;
	}

	/**
	 * Hides the snapshot view and replaces its image with a transparent drawable.
	 */
	public void stopDrag() {
		if (animImageView != null) {
			animImageView.setVisibility(View.GONE);
			animImageView.setImageDrawable(new ColorDrawable(0));
		}
	}
	
	/**
	 * Clears the selected style from both tabs and greys their text.
	 */
	private void resetTopBtns(){
		mClassTv.setSelected(false);
		mSchoolTv.setSelected(false);
		mClassTv.setTextColor(Color.parseColor("#959595"));
		mSchoolTv.setTextColor(Color.parseColor("#959595"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The badge number and its layout both open the new-comments screen.
		case R.id.tv_num:
		case R.id.leftLayout:
			toNewComments();
			break;
		case R.id.tv_class:
			// The pull-to-refresh spinner is started 500 ms after the tab switch.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					archivesPullToRefreshAutoLoadListView.setRefreshing(false);
				}
			}, 500);
			resetTopBtns();
			currentSelected = 0;
			mClassTv.setSelected(true);
			mClassTv.setTextColor(Color.WHITE);
			// Switching tabs restarts from page 1 as a refresh before loading. mAdapter must
			// already exist.
			page = 1;
			isRefresh = true;
			loadArchvies();
			mAdapter.notifyDataSetChanged();
			break;
		// The school tab resets to page 1 and loads school posts; mAdapter must already exist here
		// as well.
		case R.id.tv_school:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					archivesPullToRefreshAutoLoadListView.setRefreshing(false);
				}
			}, 500);
			resetTopBtns();
			currentSelected = 1;
			mSchoolTv.setSelected(true);
			mSchoolTv.setTextColor(Color.WHITE);
			page = 1;
			isRefresh = true;
			loadSchoolShow();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Request code 0 marks this screen, so onActivityResult can clear the badge when it returns
	 * OK.
	 */
	private void toNewComments() {
		Intent intent = new Intent(ArchivesActivity.this,
				ArchivesNewCommentActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning OK from the comments screen zeroes the stored unread count and hides the
		// badge.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			EyuPreference.I().putInt(
					"alertMsg" + EyuPreference.I().getPersonId(), 0);
			updateCommentNum(0);
		}else if(requestCode == SEND_ARCHIVES && resultCode == SEND_ARCHIVES_COMPLETED && data != null){
			Bundle bundle = data.getBundleExtra("archive");
			
			bundle.getStringArrayList("photos");
			ArrayList<String> tempImagesPath = bundle.getStringArrayList("tempImagesPath");
			int contentType = bundle.getInt("contentType");
			String  id = bundle.getString("id");
			String  groupShowType_ = bundle.getString("groupShowType_");
			String  groupShowName_ = bundle.getString("groupShowName_");
			String  classVo_ = bundle.getString("classVo_");
			String  schoolId = bundle.getString("schoolId");
			String  schoolName = bundle.getString("schoolName");
			String  gradeSectionId = bundle.getString("gradeSectionId");
			String  publisherName = ArchivesPublishService.toListStr(bundle.getString("publisherName"));
			String  publisherId = ArchivesPublishService.toListStr(bundle.getString("publisherId"));
			String  publishContent = bundle.getString("publishContent");
			String  publishType = bundle.getString("publishType");
			String  userType = bundle.getString("userType");
			String  journeyTemplate = bundle.getString("journeyTemplate");
			boolean isFromNet = false;
			boolean isSendSuccess = true;
			// The flags are also written back into the received bundle.
			bundle.putBoolean("isFromNet", isFromNet);
			bundle.putBoolean("isSendSuccess", isSendSuccess);

			// Local image paths are stored as a JSON array, or as an empty string when there are
			// none.
			String picturesPath = "";
			if(tempImagesPath != null && tempImagesPath.size() > 0){
				picturesPath = new Gson().toJson(tempImagesPath);
			}

			// The class id and name are parsed out of the classVo_ text.
			String classId = ArchivesPaserManager.paserClass(classVo_, "classId");
			String className = ArchivesPaserManager.paserClass(classVo_, "className");
			// The current time becomes the publish date.
			long publishDate = System.currentTimeMillis();
			
			Boolean isClass_ = false;
			
			String grade = "grade";
			String childName = jyUser.getChildName();
			String soundUrl = "soundUrl";
			String smallPicUrl = "";
			String bigPicUrl = "";
			String webpUrl = "";
			long oderby = 0;
			String childId = "publisherChildId";
			
			Integer isContentUrl = 0;
			String title = null;
			String contentUrl = null;
			String introduce = null;
			
			// The constructor is positional, so argument order must follow the ArchivesShow
			// constructor exactly.
			ArchivesShow mArchivesShow = new ArchivesShow(id,groupShowType_,groupShowName_,classId, className, schoolId,
					schoolName,gradeSectionId,gradeSectionId + "",publisherName,publishDate,publisherId,
					publishContent,publishType,0,userType,0,contentType,journeyTemplate,isClass_,
					picturesPath,soundUrl, grade, true, childName,childId, oderby,
					webpUrl, 0,smallPicUrl,bigPicUrl,isFromNet,isSendSuccess,isContentUrl,title,contentUrl,introduce);
			// The new post goes to the top of the on-screen list; the failure receiver later marks
			// item 0 if sending fails.
			mArchivesShows.add(0,mArchivesShow);
			mAdapter.setValue(mArchivesShows);
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
			// Saved by id; with isFromNet false and isSendSuccess true, neither query in groupShow
			// picks the row up again.
			archivesShowDao.insertOrReplace(mArchivesShow);
		}
	}
	/**
	 * Toggles the composer: opening fans the buttons out and rotates the add button to -225
	 * degrees, closing does the reverse over 300 ms.
	 */
	private void showOp() {
		if (!areButtonsShowing) {
			PathAnimation.startAnimationsOut(composerButtonsWrapper, 300);
			rightBtn.startAnimation(PathAnimation.getRotateAnimation(0, -225, 300));
			
		} else {
			PathAnimation.startAnimationsIn(composerButtonsWrapper, 300);
			rightBtn.startAnimation(PathAnimation.getRotateAnimation(-225, 0, 300));
		}
		areButtonsShowing = !areButtonsShowing;
		// The background fades in at once when opening, but fades out only after 500 ms when
		// closing so the buttons finish first.
		if(areButtonsShowing){
			changeMenuBackgroud();
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					changeMenuBackgroud();
				}
			}, 500);
		}
	}

	/**
	 * Stops any running fade; fades pop_bg in over 500 ms, or fades it out and sets a transparent
	 * background when the fade ends.
	 */
	private void changeMenuBackgroud(){
		composerButtonsWrapperBg.clearAnimation();
		if (areButtonsShowing) {
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			composerButtonsWrapperBg.setBackgroundResource(R.drawable.pop_bg);
			composerButtonsWrapperBg.startAnimation(animation);
		}else{
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					composerButtonsWrapperBg.setBackgroundColor(0);
				}
			});
			composerButtonsWrapperBg.startAnimation(animation);
		}
	}

	private void animationAction(View v,
			final ArchivesShow archivesShow) {

		// The item's inner layout is the view that moves during the transition.
		View view = v.findViewById(R.id.layout_anim); // 要移动的view
		int view_height = WidgetController.getHeight(view);
		item_height = WidgetController.getHeight(v);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int y = location[1];
		// With an item 300 px high and a 240 px layout, offset is 60 and the slide starts 60 px
		// above the layout's y.
		offset = item_height - view_height;
		// The drawing cache is copied into a new bitmap, which keeps the image after the cache
		// changes.
		view.setDrawingCacheEnabled(true);
		// 根据 view 得到Bitmap
		bitmap = Bitmap.createBitmap(view.getDrawingCache());

		startDrag(bitmap, y, archivesShow); // 开始动画
	}
	
	/**
	 * Same single-request guard as loadArchvies, for the school feed.
	 */
	private void loadSchoolShow(){
		if(isRequesting){
			return;
		}
		isRequesting = true;
		ArchivesSchoolShowManager manager = new ArchivesSchoolShowManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<ArchivesShowList>(){

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String respStr) {
				// An error with a body still shows the cached school page and advances the page.
				if(!TextUtils.isEmpty(respStr)){
					archivesPullToRefreshAutoLoadListView.onRefreshComplete();
					listView.hideLoadingView();
					schoolShow();
					page += 1;
				}
				isRequesting = false;
			}

			@Override
			public void OnEnd(ArchivesShowList result) {
				// Success saves the school refresh time and the total page count, then reads the
				// database and advances page only when posts arrived.
				archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				String currentDate = DateUtil.getCurDateStr();
				if(!isFinishing()){
					SPUtil.setParam(ArchivesActivity.this, "lastRefreshSchoolShowTime", currentDate);
				}
				listView.hideLoadingView();
				if (result != null) {
					ArchivesShowMap archivesShowMap = result.getShowMap();
					if(archivesShowMap != null){
						schoolShowTotalPage = archivesShowMap.getTotalPage();
						List<ArchivesShow> newArchvies = archivesShowMap.getDatas();
						if(newArchvies != null && newArchvies.size() != 0){
							schoolShow();
							page += 1;
						}
					}
				}
				isRequesting = false;
			}
			
		});
		// Requests the current page for the school with the chosen user-type filter and a page
		// size of 20.
		manager.schoolShow(schoolId,"" , s_userType, areaCode, platformCode, page, 20);
	}
	private void schoolShow(){
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		// Only posts of this school, fetched and sent successfully, are paged here.
		qb.where(ArchivesShowDao.Properties.SchoolId.eq(schoolId));
		qb.where(ArchivesShowDao.Properties.isFromNet.eq(true),ArchivesShowDao.Properties.isSendSuccess.eq(true));
		// User type "-1" matches codes 1 and 3; any other value is matched exactly; no filter when
		// mUserType is empty.
		if(!TextUtils.isEmpty(mUserType)){
			if("-1".equals(mUserType)){
				qb.where(ArchivesShowDao.Properties.UserType.in("1", "3"));
			}else{
				qb.where(ArchivesShowDao.Properties.UserType.eq(mUserType));
			}
		}
		// A refresh resets the offset, empties the adapter and drops the list so a new adapter is
		// created.
		if(isRefresh){
			page_offset = 0;
			if(mAdapter != null){
				mAdapter.clear();
			}
			mArchivesShows = null;
		}
		// Same paging as groupShow: rows from (page - 1) times page_size onward, newest first.
		qb.offset(page_offset + (page - 1) * page_size);
		qb.limit(page_size);
		qb.orderDesc(ArchivesShowDao.Properties.ShareDate);
		List<ArchivesShow> allArchivesShows = qb.list();
		List<ArchivesShow> archivesShows = new ArrayList<ArchivesShow>();
		for(ArchivesShow archivesShow : allArchivesShows){
			if(!archivesShow.getDelete()){
				archivesShows.add(archivesShow);
			}
		}
		// Posts that are local and not sent successfully are put in front of the page, newest
		// first.
		QueryBuilder<ArchivesShow> qbSendFailure = mArchivesShowDao.queryBuilder();
		qbSendFailure.where(ArchivesShowDao.Properties.isFromNet.eq(false),ArchivesShowDao.Properties.isSendSuccess.eq(false));
		qbSendFailure.orderDesc(ArchivesShowDao.Properties.ShareDate);
		List<ArchivesShow> schoolShowsSendFailure = qbSendFailure.list();
		if(schoolShowsSendFailure != null){
			for(int i = 0; i < schoolShowsSendFailure.size(); i++){
				archivesShows.add(i, schoolShowsSendFailure.get(i));
			}
		}
		
		// Each post gets its praise list, newest first.
		for (ArchivesShow aShow : archivesShows) {
			ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
			QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
			apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
			apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
			List<ArchivesPraise> archivesPraises = apqb.list();
			aShow.setArchivesPraises(archivesPraises);
		}
		// Append mode adds only posts not already in the list and flags more data after a full
		// page.
		if(mArchivesShows != null){
			for(int i = 0; i < archivesShows.size(); i++){
				ArchivesShow archivesShow = archivesShows.get(i);
				if (!mArchivesShows.contains(archivesShow)) {
					mArchivesShows.add(archivesShow);
				}
			}
			mAdapter.setValue(mArchivesShows);
			if(archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE){
				mAdapter.setHasMoreData(true);
			}
		}else{
			mArchivesShows = archivesShows;
			// The finishing check runs after the list is assigned but before a new adapter is
			// attached.
			if(isFinishing()){
				return;
			}
			Log.i("aaa", "Archives_NewAdapter....net");
			mAdapter = new Archives_NewAdapter(this, mArchivesShows, "v",this);
			listView.setAdapter(mAdapter);
			if(archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE){
				mAdapter.setHasMoreData(true);
			}
		}
		
		// The empty view appears only after a refresh that returned nothing.
		if(mArchivesShows != null){
			if(isRefresh && mArchivesShows.size() == 0){
				layoutNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				layoutNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 按子项总高度设置 ListView 的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			// Sums every row's unconstrained measured height plus one divider between each pair;
			// three 50 px rows with 1 px dividers give 152 px.
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);

		}
	}

	/**
	 * Created with the activity, so it exists before onCreate registers it; it shows the tip only
	 * when there is no usable active network.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context arg0, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  
                //获取联网状态的NetworkInfo对象  
                ConnectivityManager connectivityManager = (ConnectivityManager) arg0.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isAvailable()){
                	networkTip.setVisibility(View.GONE);
                }else{
                	networkTip.setVisibility(View.VISIBLE);
                }
            }
        }  
    };  
    /**
     * A successful send restarts the pull-to-refresh after 500 ms and stops the publish service
     * when this activity holds its intent.
     */
    public class SendArchivesSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					archivesPullToRefreshAutoLoadListView.setRefreshing();
				}
			}, 500);
			if(archivesPublishservice != null){
				stopService(archivesPublishservice);
			}
		}
    }
    /**
     * A failed send shows a toast, reveals the header failure list and restarts the refresh.
     */
    public class SendArchivesFailureReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Toast.makeText(ArchivesActivity.this, "发送失败", Toast.LENGTH_LONG).show();
    		archivesSendFailureLv.setVisibility(View.VISIBLE);
    		archivesPullToRefreshAutoLoadListView.setRefreshing(false);
    		// Assumes the post being sent is still the first item in the list, where
    		// onActivityResult placed it; a post sent from a person's circle leaves the list as it is.
    		if (!mArchivesShows.isEmpty()) {
    			mArchivesShows.get(0).setIsSendSuccess(false);
    		}
    		// The adapter is told to redraw so item 0 shows its failed state; the publish service
    		// is then stopped.
    		mAdapter.notifyDataSetChanged();
    		if(archivesPublishservice != null){
    			stopService(archivesPublishservice);
    		}
    	}
    }
    /**
     * Sets the broadcast praise count on the first post with the same id, defaulting to 0, and
     * redraws the list.
     */
    public class SendPraiseSuccessReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent != null){
    			String archivesShowId = intent.getStringExtra("ArchivesShowId");
    			int praiseCount = intent.getIntExtra("PraiseCount", 0);
    			if(mAdapter != null){
    				for(int i = 0; i < mArchivesShows.size(); i++){
    					ArchivesShow aShow = mArchivesShows.get(i);
    					if(aShow.getId().equals(archivesShowId)){
    						aShow.setPraiseCount(praiseCount);
    						break;
    					}
    				}
    				mAdapter.notifyDataSetChanged();
    			}
    		}
		}
    }
}
