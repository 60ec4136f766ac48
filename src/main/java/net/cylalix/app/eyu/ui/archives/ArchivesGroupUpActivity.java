/*
 * Shows a paged feed of archive posts for one person and lets that person add new posts. The
 * launch action decides whose feed it is (the signed-in user, the publisher of a given post, or an
 * explicit person), and initParams turns it into personId, userType and childId. Each load asks
 * ArchivesGroupUpShowManager for a page. On a non-empty reply or on an error, the visible batch is
 * rebuilt from the local ArchivesShowDao table in queryArchivesGrowUpShow, so the list is filled
 * from database rows. The shared fields page, isRefresh and isRequesting coordinate
 * pull-to-refresh, load-more, broadcasts and EventBus events. Posts made in
 * ArchivesPublishActivity come back through onActivityResult, are put at the top of the list and
 * stored locally, and publish-service broadcasts then reload the list or mark that post as failed.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.ArchivesShowDao.Properties;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesGroupUpShowManager;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.SectionAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * 学校社群成长圈，老师发布
 */
public class ArchivesGroupUpActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request and result codes for the publish screen. initView and onActivityResult use the same
	 * values, 99 and 100, as literals, so keep them in step.
	 */
	public static final int SEND_ARCHIVES = 99;
	public static final int SEND_ARCHIVES_COMPLETED = 100;
	/**
	 * Intent actions. Each launch overload sets exactly one of them, and initParams uses it to
	 * decide where personId, userType and childId come from.
	 */
	private static final String ACTION_NO_ARCHIVES_SHOW = "action_no_archives_show";
	private static final String ACTION_HAS_ARCHIVES_SHOW = "action_has_archives_show";
	private static final String ACTION_DEFAULT = "action_default";
	private TextView tv_header_name, tv_praise_count;
	ImageView iv_user_logo;
	private ImageButton leftBtn, rightBtn;
	private Button networkTip;
	private TextView title;
	private String ttname;
	private ArchivesAutoListView listView;
	/**
	 * page is 1-based. Every network reply, success or error, advances it after the database query
	 * has used it. page_offset is never changed here, so the database window starts at (page - 1)
	 * * page_size. The network calls ask for a fixed 20 rows instead of page_size.
	 */
	private int page = 1, page_offset = 0, page_size = ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE;
	/**
	 * Backs mAdapter. It is set to null on a refresh so that queryArchivesGrowUpShow builds a
	 * fresh adapter around the next batch.
	 */
	private List<ArchivesShow> mArchivesShows;
	private List<ArchivesGood> mArchivesGoods;
	private Archives_NewAdapter mAdapter;
	private Intent archivesPublishservice;
	private ArchivesPullToRefreshAutoLoadListView archivesPullToRefreshAutoLoadListView;
	private DaoSession daoSession;
	private ArchivesShowDao mArchivesShowDao;

	/**
	 * personId and childId start empty so that the TextUtils.isEmpty checks hold when the launch
	 * action does not fill them. userType stays null unless initParams sets it.
	 */
	private String personId = "", userType, childId = "";
	private String titleName;
	/**
	 * Set in setupView: true for parent and student user types, which load through setupGroupShow;
	 * false otherwise, which loads through loadClassShow. It also selects the publisher filters in
	 * queryArchivesGrowUpShow.
	 */
	private boolean isGroupShow = true;
	/**
	 * isRefresh true makes the next database batch replace the list instead of appending to it.
	 * isRequesting blocks a second network load while one is in flight and is cleared in both
	 * OnError and OnEnd.
	 */
	private boolean isRefresh = true,isRequesting=false;
	private String mAction = "";
	private View headerView;
	/**
	 * When non-null, its publish type adds a PublishType filter to the database query.
	 */
	private ArchivesPublishType mArchivesPublishType;
	private JyUser jyUser;
	/**
	 * The post passed with ACTION_HAS_ARCHIVES_SHOW. When non-null, it switches the header text
	 * and the database scoping to that post's publisher.
	 */
	private ArchivesShow archivesShow;

	private DetailSendPraiseSuccessReceiver mDetailSendPraiseSuccessReceiver;

	/**
	 * Opens the signed-in user's own feed. initParams fills the ids from the stored user and
	 * preferences.
	 */
	public static void launch(Context context) {
		Log.e("peng","launch");
		Intent intent=new Intent(context, ArchivesGroupUpActivity.class);
		intent.setAction(ACTION_DEFAULT);
		context.startActivity(intent);
	}

	/**
	 * Opens the feed of the given post's publisher. The post is stored under its class simple
	 * name, the same key initParams reads back.
	 */
	public static void launch(Context context,ArchivesShow archivesShow) {
		Log.e("peng","launch archivesShow="+archivesShow);
		Intent intent=new Intent(context, ArchivesGroupUpActivity.class);
		intent.setAction(ACTION_HAS_ARCHIVES_SHOW);
		intent.putExtra(ArchivesShow.class.getSimpleName(),archivesShow);
		context.startActivity(intent);
	}

	/**
	 * Same as the five-argument overload, with an empty childId.
	 */
	public static void launch(Context context,String personId,String userType,String titleName) {
		Log.e("peng","launch personId="+personId+", userType="+userType+", titleName="+titleName);
		launch(context,personId,userType,titleName,"");
	}

	/**
	 * Opens the feed of an explicit person. The extra keys must match the ones read in the
	 * ACTION_NO_ARCHIVES_SHOW branch of initParams.
	 */
	public static void launch(Context context,String personId,String userType,String titleName,String childId) {
		Log.e("peng","launch personId="+personId+", userType="+userType+", titleName="+titleName+", childId="+childId);
		Intent intent=new Intent(context, ArchivesGroupUpActivity.class);
		intent.setAction(ACTION_NO_ARCHIVES_SHOW);
		intent.putExtra("personId",personId);
		intent.putExtra("userType",userType);
		intent.putExtra("titleName",titleName);
		intent.putExtra("childId",childId);
		context.startActivity(intent);
	}

	/**
	 * The order of steps matters. jyUser must be read before initParams, because ACTION_DEFAULT
	 * takes ids from it. initView must run before setupView, because setupView writes into the
	 * views and starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_groupup_temp_activity);

		// The dialog is dismissed by the OnError or OnEnd callback of the first network load.
		showDialog();

		daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This connectivity receiver only shows or hides networkTip. It is unregistered in
		// onDestroy.
		registerReceiver(broadcastReceiver, intentFilter1);

		archivesPublishservice = new Intent(this, ArchivesPublishService.class);

		initParams();
		registerBrodcast();
		initView();
		setupView();
	}

	/**
	 * Fills personId, userType, childId and titleName from the launch action. For a null action
	 * nothing is set, so the initial empty values remain.
	 */
	private void initParams() {
		Intent intent=getIntent();
		if (intent != null) {
			mAction = intent.getAction();
		}
		if (mAction == null) {
		}else if (mAction.equals(ACTION_DEFAULT)) {
			// The default feed uses the signed-in user's id and the first parsed child's id, if
			// the user has any children.
			personId = jyUser.getPersonid();
			List<JyUser> users = JyUserPaserManager.parser(jyUser.getChilds());
			if (users != null && users.size() != 0) {
				JyUser child = users.get(0);
				childId = child.getPersonid();
			}
			userType = EyuPreference.I().getUserType();
		}else if (mAction.equals(ACTION_HAS_ARCHIVES_SHOW)) {
			// A publisher id that contains a quote is treated as a JSON string array, and its
			// first element is used. For example, ["p1","p2"] gives personId p1, while a bare p1
			// is used as it is.
			archivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
			Type type = new TypeToken<List<String>>() {
			}.getType();
			String publishId = archivesShow.getPublisherId();
			if(publishId.contains("\"")) {
				List<String> ids = new Gson().fromJson(publishId, type);
				if (ids != null && ids.size() != 0) {
					personId = ids.get(0);
				}
			}else {
				personId = publishId;
			}
			userType = archivesShow.getUserType();
			childId = archivesShow.getPublisherChildId();
		} else if (mAction.equals(ACTION_NO_ARCHIVES_SHOW)) {
			personId = getIntent().getStringExtra("personId");
			userType = getIntent().getStringExtra("userType");
			titleName = getIntent().getStringExtra("titleName");
			childId = getIntent().getStringExtra("childId");
		}
		Log.e("peng","initParams: personId="+personId+", userType="+userType+", titleName="+titleName+", childId="+childId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so the isRegistered check keeps EventBus
		// from registering the activity twice. The matching unregister is in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private SendArchivesSuccessReceiver mSendArchivesSuccessReceiver;
	private SendArchivesFailureReceiver mSendArchivesFailureReceiver;

	/**
	 * Registers three receivers by action string. The senders must use exactly these strings. All
	 * three are unregistered in onDestroy.
	 */
	void registerBrodcast() {
		mSendArchivesSuccessReceiver = new SendArchivesSuccessReceiver();
		IntentFilter successIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER");
		registerReceiver(mSendArchivesSuccessReceiver, successIntentFilter);
		mSendArchivesFailureReceiver = new SendArchivesFailureReceiver();
		IntentFilter failureIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER");
		registerReceiver(mSendArchivesFailureReceiver, failureIntentFilter);

		mDetailSendPraiseSuccessReceiver = new DetailSendPraiseSuccessReceiver();
		IntentFilter detailPraiseSuccessIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
		registerReceiver(mDetailSendPraiseSuccessReceiver, detailPraiseSuccessIntentFilter);
	}

	private void setupView() {
		if (mAction.equals(ACTION_HAS_ARCHIVES_SHOW)) {
			// The publisher id is stored as a JSON array, so its [" and "] wrappers are stripped
			// to build the head-image URL. For example, ["p1"] becomes p1.
			ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + archivesShow.getPublisherId().replace("[\"", "").replace("\"]", ""),
					iv_user_logo, EyuApplication.defaultOptions());
		}
		if (!TextUtils.isEmpty(personId) && personId.equals(jyUser.getPersonid())) {
			ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + jyUser.getPersonid(), iv_user_logo, EyuApplication.defaultOptions());
		} else {
			ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + personId, iv_user_logo, EyuApplication.defaultOptions());
		}

		// The add button shows only when the feed's person is the signed-in person id stored in
		// preferences, so users can publish only into their own feed.
		if (!TextUtils.isEmpty(personId) && personId.equals(EyuPreference.I().getPersonId())) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

		// Starts the first load. Parent and student types use the group query, which also sends
		// childId. Every other type, including a null one, uses the class query.
		if (UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)) {
			isGroupShow = true;
			setupGroupShow();
		} else {
			isGroupShow = false;
			loadClassShow();
		}

		// The header name comes from the post's publisher with the JSON brackets stripped, or else
		// from the signed-in user's name. A non-empty titleName from the launch intent overrides
		// both.
		if (archivesShow != null) {
			tv_header_name.setText("" + archivesShow.getPublisherName().replace("[\"", "").replace("\"]", ""));
			title.setText("" + archivesShow.getPublisherName().replace("[\"", "").replace("\"]", ""));
		} else {
			tv_header_name.setText(ttname);
			title.setText(ttname);
		}

		if (!TextUtils.isEmpty(titleName)) {

			title.setText(titleName);
			tv_header_name.setText(titleName);
		}

		// Pull-to-refresh goes back to page 1 and sets isRefresh, so the database batch replaces
		// the current list.
		archivesPullToRefreshAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				page = 1;
				isRefresh=true;
				if (isGroupShow) {
					setupGroupShow();
				} else {
					loadClassShow();
				}
			}

		});

		// Load-more leaves page as the last reply advanced it and clears isRefresh, so the next
		// batch is appended. For example, after the first load page is 2, which gives a database
		// offset of page_size.
		listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int loadedCount) {
				isRefresh=false;
				if (isGroupShow) {
					setupGroupShow();
				} else {
					loadClassShow();
				}

			}
		});
	}

	/**
	 * EventBus calls this on the main thread for posted Bundles. It acts only when the "broadcast"
	 * key equals the archives string. The Bundle's "refresh" flag is copied into isRefresh before
	 * branching.
	 */
	public void onEventMainThread(Bundle info) {
		if (info == null) {
			return;
		}
		String content = info.getString("broadcast");
		isRefresh = info.getBoolean("refresh");
		boolean isMain = info.getBoolean("main");
		if ("net.cylalix.app.eyu.broadcast.archives".equals(content)) {
			// For the main circle, the database is queried again at the current page without a
			// network call. Otherwise a pull-to-refresh is triggered, which resets page to 1.
			if (isMain) {// 大圈圈

				queryArchivesGrowUpShow();
			} else {// 我的成长圈
				archivesPullToRefreshAutoLoadListView.setRefreshing();
			}
		}
	}

	/**
	 * Replaces, at the same position, every list entry whose id matches the posted post, then
	 * redraws. mArchivesShows must already have been built by a load.
	 */
	public void onEventMainThread(ArchivesShow archivesShow){
		if(archivesShow==null){
			return;
		}

		for(int i=0;i<mArchivesShows.size();i++) {
			ArchivesShow aShow=mArchivesShows.get(i);
			if(aShow.getId().equals(archivesShow.getId())) {
				mArchivesShows.remove(i);
				mArchivesShows.add(i,archivesShow);
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * When a network is active, this hides the tip and lets the adapter ask for more data. When
	 * none is active, it shows the tip, which opens system settings.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMan.getActiveNetworkInfo();
				if (null != netInfo && netInfo.isAvailable()) {
					if (mAdapter != null) {
						mAdapter.setHasMoreData(true);
					}
					networkTip.setVisibility(View.GONE);
				} else {
					networkTip.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * After a successful publish, this reloads from page 1. Unlike setupView, only the teacher
	 * type uses the class query, and other non-parent, non-student types do not reload. It then
	 * stops the publish service.
	 */
	public class SendArchivesSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			page = 1;
			if (UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)) {
				setupGroupShow();
			} else if (UserType.TEACHER.toString().equals(userType)) {
				loadClassShow();
			}
			archivesPullToRefreshAutoLoadListView.setRefreshing(false);
			if (archivesPublishservice != null) {
				stopService(archivesPublishservice);
			}
		}
	}

	/**
	 * Marks the first list entry as not sent. onActivityResult puts the newly published post at
	 * index 0, so that is the entry this targets. It then stops the publish service.
	 */
	public class SendArchivesFailureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (archivesPullToRefreshAutoLoadListView != null) {
				archivesPullToRefreshAutoLoadListView.setRefreshing(false);
			}
			if (mArchivesShows != null && !mArchivesShows.isEmpty()) {
				ArchivesShow mArchivesShow = mArchivesShows.get(0);
				mArchivesShow.setIsSendSuccess(false);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			if (archivesPublishservice != null) {
				stopService(archivesPublishservice);
			}
		}
	}

	/**
	 * Updates the praise count of the post with the given id, then redraws. The int read into
	 * createTime is the "PraiseCount" extra, which is 0 when missing. Nothing changes until an
	 * adapter exists.
	 */
	public class DetailSendPraiseSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String ArchivesShowId = intent.getStringExtra("ArchivesShowId");
			int createTime = intent.getIntExtra("PraiseCount", 0);
			if (mAdapter != null) {
				for(int i=0;i<mArchivesShows.size();i++){
					ArchivesShow aShow=mArchivesShows.get(i);
					if(aShow.getId().equals(ArchivesShowId)){
						aShow.setPraiseCount(createTime);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Unregisters the four receivers registered in onCreate and registerBrodcast, then removes the
	 * EventBus registration added in onResume.
	 */
	@Override
	public void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if (mSendArchivesSuccessReceiver != null) {
			unregisterReceiver(mSendArchivesSuccessReceiver);
		}
		if (mSendArchivesFailureReceiver != null) {
			unregisterReceiver(mSendArchivesFailureReceiver);
		}

		if (mDetailSendPraiseSuccessReceiver != null) {
			unregisterReceiver(mDetailSendPraiseSuccessReceiver);
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Binds the title bar and list, and builds the list header from the signed-in user's stored
	 * profile.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.app_add_icon);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArchivesGroupUpActivity.this, ArchivesPublishActivity.class);
				// Request code 99 is matched in onActivityResult, together with result code 100.
				startActivityForResult(intent, 99);
			}
		});

		networkTip = (Button) findViewById(R.id.networkTip);
		networkTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});

		headerView = LayoutInflater.from(this).inflate(R.layout.archives_header, null);
		// This local userType shadows the field. It comes from preferences, so the header subtitle
		// reflects the signed-in user's type, not that of the person whose feed is shown.
		String userType = EyuPreference.I().getUserType();


		// This local re-read shadows the field jyUser. ttname set here is the header fallback used
		// in setupView.
		final JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		ttname = jyUser.getName();
		net.cylalix.app.eyu.log.Log.i("lsw", "ttname=" + ttname);
		String schoolname = jyUser.getOrganame();
		List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
		String childName = "";
		if (jyUsers != null && jyUsers.size() != 0) {
			JyUser mjyUser = jyUsers.get(0);
			childName = mjyUser.getName();
		}

		// Missing school and class names become empty strings, so the subtitle never shows the
		// text null.
		String school = "";
		if (TextUtils.isEmpty(schoolname)) {
			school = "";
		} else {
			school = jyUser.getOrganame();
		}

		String clazz = "";
		if (TextUtils.isEmpty(jyUser.getClassname())) {
			clazz = "";
		} else {
			clazz = jyUser.getClassname();
		}


		iv_user_logo = (ImageView) headerView.findViewById(R.id.iv_user_icon);
		tv_header_name = (TextView) headerView.findViewById(R.id.tv_name);
		TextView tv_sc = (TextView) headerView.findViewById(R.id.tv_sc);
		// Teachers see only the school. Parents and students see school and class joined with no
		// separator. Any other type sees only the school.
		if (UserType.TEACHER.toString().equals(userType)) {
			tv_sc.setText(school);
		} else if (UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)) {
			tv_sc.setText(school + clazz);
		} else {
			tv_sc.setText(school);
		}

		archivesPullToRefreshAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView1);
		listView = archivesPullToRefreshAutoLoadListView.getRefreshableView();
		// Passing false makes the header non-selectable. It still sits at list position 0 ahead of
		// the adapter rows.
		listView.addHeaderView(headerView, null, false);

	}

	/**
	 * Loads the group feed. The network reply only decides whether the database is queried; the
	 * rows shown always come from queryArchivesGrowUpShow. If a load is already running, the call
	 * is dropped.
	 */
	private void setupGroupShow() {
		if(isRequesting) {
			return;
		}

		isRequesting=true;
		// A new manager and listener are created for each request, so no callback state is shared
		// between requests.
		ArchivesGroupUpShowManager manager = new ArchivesGroupUpShowManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error)) {
					archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				}
				//服务 器获取失败后，后台去数据库
				queryArchivesGrowUpShow();
				page++;
				isRequesting=false;
			}

			@Override
			public void OnEnd(ArchivesShowList result) {
				dismissdialog();
				archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				listView.hideLoadingView();

				ArchivesShowMap archivesShowMap =null;
				List<ArchivesShow> archivesShows =null;
				if(result!=null) {
					archivesShowMap=result.getShowMap();
					if(archivesShowMap!=null) {
						archivesShows = archivesShowMap.getDatas();
						//获取数据成功后，去数据库
						if (archivesShows != null && archivesShows.size() != 0) {
							Log.e("peng","archivesShows.size()="+archivesShows.size());
							queryArchivesGrowUpShow();
						} else {
								if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
									if(mArchivesShows==null || mArchivesShows.isEmpty()){
										archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
									}
								}
						}
					}else {
							if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
								if(mArchivesShows==null || mArchivesShows.isEmpty()){
									archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
								}
							}
					}
				}else {
						if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
							if(mArchivesShows==null || mArchivesShows.isEmpty()){
								archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
							}
						}
				}

				// This runs after any database query, so that query used the old page value. For
				// example, the first reply queries at offset 0 and leaves page at 2.
				page++;
				isRequesting=false;
			}
		});
		// Sends childId and a fixed page size of 20.
		manager.findGroupUpShow(personId, userType, childId, page, 20);
	}

	/**
	 * 老师发布的，按班级给老师或者家长，学生显示
	 */
	private void loadClassShow() {
		// Loads the class feed with the same flow and guard as setupGroupShow, but through the
		// manager overload that takes no childId.
		if(isRequesting) {
			return;
		}
		isRequesting=true;
		ArchivesGroupUpShowManager manager = new ArchivesGroupUpShowManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error)) {
					archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				}
				queryArchivesGrowUpShow();
				page++;
				isRequesting=false;
			}

			@Override
			public void OnEnd(ArchivesShowList result) {
				dismissdialog();
				archivesPullToRefreshAutoLoadListView.onRefreshComplete();
				listView.hideLoadingView();

				ArchivesShowMap archivesShowMap =null;
				List<ArchivesShow> archivesShows =null;
				if(result!=null) {
						archivesShowMap=result.getShowMap();
						if(archivesShowMap!=null) {
							archivesShows = archivesShowMap.getDatas();
								if (archivesShows != null && archivesShows.size() != 0) {
									queryArchivesGrowUpShow();
								} else {
										if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
											if(mArchivesShows==null || mArchivesShows.isEmpty()){
												archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
											}
										}
								}
						}else {
								if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
									if(mArchivesShows==null || mArchivesShows.isEmpty()){
										archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
									}
								}
						}
				}else {
						if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
							if(mArchivesShows==null || mArchivesShows.isEmpty()){
								archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
							}
						}
				}

				page++;
				isRequesting=false;

			}
		});
		// The same request without childId, again with a fixed page size of 20.
		manager.findGroupUpShow(personId, userType, page, 20);
	}

	/**
	 * 显示老师发布的，在该界面显示，对应于老师自己的档案
	 */
	private void queryArchivesGrowUpShow() {
		// Builds one greenDAO query whose separate where calls are combined with AND. It pages
		// through it with the current page, adds the owner's unsent posts and praise lists, and
		// then replaces or extends the adapter's list.
		String tag="";
		if(mArchivesPublishType!=null) {
			tag=mArchivesPublishType.getPublishType();
		}
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		String other = "";
		List<String> typeList = new ArrayList<String>();
		typeList.add("6");
		// other is the Gson JSON array of the single string "6". At the end it is compared for
		// exact equality against GroupShowType.
		other = new Gson().toJson(typeList);

		if(!TextUtils.isEmpty(tag)) {
			qb.where(Properties.PublishType.eq(tag));
		}

		Log.e("peng","isGroupShow="+isGroupShow);
		// For the group feed, parents filter by child id when one is known. Students filter by an
		// exact JSON array of their own id, so p1 must be stored as ["p1"]. Other types add no
		// publisher filter here.
		if (isGroupShow) {
			if (userType.equals(UserType.PARENT.toString())) {
				if(!TextUtils.isEmpty(childId)) {
					qb.where(Properties.PublisherChildId.eq(childId));
				}
			} else if (userType.equals(UserType.STUDENT.toString())) {
				List<String> idList = new ArrayList<String>();
				idList.add(personId);
				String id = new Gson().toJson(idList);
				qb.where(Properties.PublisherId.eq(id));
			}
			List<String> group_type = new ArrayList<String>();
			group_type.add("1");
			// When the feed comes from another person's post, content type 5 and a group show type
			// exactly equal to ["1"] are excluded.
			if(archivesShow!=null) {
				String publishId = archivesShow.getPublisherId();
				if (!publishId.contains(jyUser.getPersonid()) ) {
					qb.where(Properties.ContentType.notEq(5),Properties.GroupShowType.notEq(new Gson().toJson(group_type)));
				}
			}
		} else {
			// For the class feed, the publisher must equal the one-element JSON array of personId.
			// If that string does not contain the stored signed-in id, content type 5 is excluded.
			List<String> ids = new ArrayList<String>();
			ids.add(personId);
			String id = new Gson().toJson(ids);
			Log.e("peng","id="+id);
			qb.where(Properties.PublisherId.eq(id));

			if(!id.contains(EyuPreference.I().getPersonId())) {
				qb.where(Properties.ContentType.notEq(5));
			}
		}

		// Keeps rows whose GroupShowType contains the character 1 anywhere, or equals other
		// exactly.
		qb.where(qb.or(Properties.GroupShowType.like("%1%"), Properties.GroupShowType.eq(other)));

		if(archivesShow!=null) {
			String publishId = archivesShow.getPublisherId();
			Log.e("peng", "publishId="+publishId);
			Log.e("peng", "jyUser.getPersonid()="+jyUser.getPersonid());

			// For another person's post, only rows that are not deleted, came from the network,
			// were sent successfully, and have exactly that publisher are kept. A bare id is first
			// wrapped into a JSON array to match the stored form.
			if (!publishId.contains(jyUser.getPersonid()) ) {
				String id="";
				if(publishId.contains("\"")){
					id=publishId;
				}else {
					List<String> idList = new ArrayList<String>();
					idList.add(publishId);
					id = new Gson().toJson(idList);
				}
				qb.where(Properties.Delete.eq(false), Properties.isFromNet.eq(true), Properties.isSendSuccess.eq(true), Properties.PublisherId.eq(id));
			} else {
				// For the viewer's own post, the publisher is matched by substring and the
				// send-success filter is dropped.
				qb.where(Properties.Delete.eq(false), Properties.isFromNet.eq(true), Properties.PublisherId.like("%" + jyUser.getPersonid() + "%"));
			}
		}else if(mAction.equals(ACTION_DEFAULT)||(!TextUtils.isEmpty(personId)&&personId.equals(jyUser.getPersonid()))){
			qb.where(qb.and(Properties.Delete.eq(false), Properties.isFromNet.eq(true), Properties.PublisherId.like("%" + jyUser.getPersonid() + "%")));
		}else {
			qb.where(Properties.Delete.eq(false));
			qb.where(Properties.isFromNet.eq(true));
		}


		// The window starts at (page - 1) * page_size rows, newest first. For example, page 3
		// skips 2 * page_size rows.
		qb.offset(page_offset + (page - 1) * page_size);
		qb.limit(page_size);
		qb.orderDesc(Properties.PublishDate);
		List<ArchivesShow> archivesShows = qb.list();

		Log.e("peng", "db count=" + archivesShows.size());

		// On the owner's feed, every local-only or failed post is put in front of this batch,
		// newest first. This step ignores the other filters and the paging.
		if(!TextUtils.isEmpty(personId) && personId.equals(EyuPreference.I().getPersonId())) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
			QueryBuilder<ArchivesShow> qbSendFailure = archivesShowDao.queryBuilder();
			qbSendFailure.whereOr(Properties.isFromNet.eq(false),Properties.isSendSuccess.eq(false));
			qbSendFailure.orderDesc(Properties.PublishDate);
			List<ArchivesShow> archivesShowsSendFailure = qbSendFailure.list();
			if (archivesShowsSendFailure != null) {
				for (int i = 0; i < archivesShowsSendFailure.size(); i++) {
					archivesShows.add(i, archivesShowsSendFailure.get(i));
				}
			}
		}

		// Attaches each post's praises, newest first, using a separate query per post.
		for(ArchivesShow aShow:archivesShows) {
			ArchivesPraiseDao praiseDao=daoSession.getArchivesPraiseDao();
			QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
			apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
			apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
			List<ArchivesPraise> archivesPraises = apqb.list();
			aShow.setArchivesPraises(archivesPraises);
		}

		if(archivesShows.size()==0) {

		}

		// On a refresh with an existing adapter, the adapter is cleared and the list dropped, so
		// the branch below builds a new adapter around this batch.
		if(isRefresh&&mAdapter!=null){
			mAdapter.clear();
			mArchivesShows=null;
		}

		if (mArchivesShows == null) {
			mArchivesShows = archivesShows;
			mAdapter = new Archives_NewAdapter(this, mArchivesShows, "h", null);
			listView.setAdapter(mAdapter);
		} else {
			// When appending, an empty batch leaves the list untouched. Otherwise only posts the
			// list does not already contain, by ArchivesShow.equals, are added.
			if (archivesShows.isEmpty()) {
				return;
			} else {
				for (int i = 0; i < archivesShows.size(); i++) {
					ArchivesShow archivesShow = archivesShows.get(i);
					if (!mArchivesShows.contains(archivesShow)) {
						mArchivesShows.add(archivesShow);
					}
				}
				mAdapter.setValue(mArchivesShows);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the publish screen started with request 99 and returned with code 100
		// is handled. That screen must put an "archive" bundle into the result data.
		if (requestCode == 99 && resultCode == 100) {
			if (data != null) {
				Bundle bundle = data.getBundleExtra("archive");
				List<String> photos = bundle.getStringArrayList("photos");
				ArrayList<String> tempImagesPath = bundle.getStringArrayList("tempImagesPath");
				int contentType = bundle.getInt("contentType");
				String id = bundle.getString("id");
				String groupShowType = bundle.getString("groupShowType_");
				String groupShowName = bundle.getString("groupShowName_");
				String classVo = bundle.getString("classVo_");
				String schoolId = bundle.getString("schoolId");
				String schoolName = bundle.getString("schoolName");
				String gradeSectionId = bundle.getString("gradeSectionId");
				String publisherName = ArchivesPublishService.toListStr(bundle.getString("publisherName"));
				String publisherId = ArchivesPublishService.toListStr(bundle.getString("publisherId"));
				String publishContent = bundle.getString("publishContent");
				String publishType = bundle.getString("publishType");
				String userType = bundle.getString("userType");
				String journeyTemplate = bundle.getString("journeyTemplate");
				// The new post is marked as not from the network and not yet failed. As a
				// local-only row, queryArchivesGrowUpShow later includes it through its
				// unsent-posts step on the owner's feed.
				boolean isFromNet = false, isSendSuccess = true;
				bundle.putBoolean("isFromNet", isFromNet);
				bundle.putBoolean("isSendSuccess", isSendSuccess);

				/**
				 * 返回 的图片地址
				 */
				String picturesPath = "";
				// The temporary image paths are stored as a JSON array string. Without images, the
				// value is an empty string.
				if (tempImagesPath != null && tempImagesPath.size() > 0) {
					picturesPath = new Gson().toJson(tempImagesPath);
				}

				String classId = ArchivesPaserManager.paserClass(classVo, "classId");
				String className = ArchivesPaserManager.paserClass(classVo, "className");

				// The post is dated with the current time, so it sorts first in the newest-first
				// database queries.
				long publishDate = System.currentTimeMillis();

				Integer isContentUrl = 0;
				String title = null, contentUrl = null;
				String introduce = null;
				ArchivesShow mArchivesShow = new ArchivesShow(id, groupShowType, groupShowName, classId, className, schoolId, schoolName, gradeSectionId, gradeSectionId + "",
						publisherName, publishDate, publisherId, publishContent, publishType, 0, userType, 0, contentType, journeyTemplate, false, picturesPath, "soundUrl", "grade", true,
						jyUser.getChildName(), "publisherChildId", 0L, "", 0, "", "", isFromNet, isSendSuccess, isContentUrl, title, contentUrl, introduce);

				if (mArchivesShows == null) {
					mArchivesShows = new ArrayList<ArchivesShow>();
				}

				if (mAdapter == null) {
					mAdapter = new Archives_NewAdapter(this, mArchivesShows, "h", null);
				}
				archivesPullToRefreshAutoLoadListView.setVisibility(View.VISIBLE);
				// Putting the post at index 0 lets SendArchivesFailureReceiver find it as the
				// first entry. The list is made visible again in case an empty reply had hidden
				// it.
				mArchivesShows.add(0, mArchivesShow);
				mAdapter.setValue(mArchivesShows);
				if (listView.getAdapter() == null) {
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
				// insertOrReplace writes the post to the local table and overwrites any row with
				// the same key.
				archivesShowDao.insertOrReplace(mArchivesShow);
			}
		}
	}



	@Override
	public void onClick(View v) {
		// Only the section layout id opens the section controls. Every other id is ignored.
		switch (v.getId()) {
			case R.id.layout_section:
				showSection();
				break;
			default:
				break;
		}

	}

	private PopupWindow mFilterSectionPopupWindow;
	private View cur_section_layout;
	private ListView sectionListView;
	private TextView tv_more_section;
	private View layout_more;
	/**
	 * Tracks whether the section list under "more" is expanded. Each tap on layout_more flips it,
	 * along with the arrow icon.
	 */
	boolean expand_section=false;
	/**
	 * Does nothing until mArchivesGoods is set. The first entry supplies the praise count, and the
	 * clicks below dismiss the popup if it is showing, clear the adapter, and start a
	 * pull-to-refresh.
	 */
	private void showSection() {
		if (mArchivesGoods != null) {
			ArchivesGood archivesGood = mArchivesGoods.get(0);
			tv_praise_count.setText(new StringBuilder().append(archivesGood.getCount()).toString());
			cur_section_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFilterSectionPopupWindow != null && mFilterSectionPopupWindow.isShowing()) {
						mFilterSectionPopupWindow.dismiss();
					}
					isRefresh=true;
					mAdapter.clear();
					archivesPullToRefreshAutoLoadListView.setRefreshing();
				}
			});

			layout_more.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					if(expand_section) {
						expand_section=false;
						tv_more_section.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.ic_a_more_s_down),null);
						sectionListView.setVisibility(View.INVISIBLE);
					}else {
						expand_section=true;
						tv_more_section.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.ic_a_more_s_up),null);
						sectionListView.setVisibility(View.VISIBLE);
					}
				}
			});
			// The section list is filled only when there are more than two entries. It then
			// receives every entry after the first, plus a flag telling whether the signed-in user
			// owns this feed.
			if (mArchivesGoods.size() > 2) {
				SectionAdapter adapter = new SectionAdapter(getBaseContext(), mArchivesGoods.subList(1, mArchivesGoods.size()),EyuPreference.I().getPersonId().equals(personId));
				sectionListView.setAdapter(adapter);
				adapter.setOnSectionItemClick(new SectionAdapter.OnSectionItemClick() {
					// After refreshing, opens ArchivesPublishHistoryActivity with the chosen entry
					// and type 0.
					@Override public void onSection(ArchivesGood archivesGood) {
						if (mFilterSectionPopupWindow != null && mFilterSectionPopupWindow.isShowing()) {
							mFilterSectionPopupWindow.dismiss();
						}
						isRefresh=true;
						mAdapter.clear();
						archivesPullToRefreshAutoLoadListView.setRefreshing();
						Intent intent = new Intent(ArchivesGroupUpActivity.this, ArchivesPublishHistoryActivity.class);
						intent.putExtra(ArchivesGood.class.getSimpleName(), archivesGood);
						intent.putExtra("type", 0);
						startActivity(intent);
					}
				});
			}
			// Dismisses the popup if it is showing, reads the clicked entry from the adapter, then
			// clears the list and starts a pull-to-refresh.
			sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mFilterSectionPopupWindow != null && mFilterSectionPopupWindow.isShowing()) {
						mFilterSectionPopupWindow.dismiss();
					}

					ArchivesGood archivesGood = (ArchivesGood) parent.getAdapter().getItem(position);
					isRefresh=true;
					mAdapter.clear();
					archivesPullToRefreshAutoLoadListView.setRefreshing();
				}
			});
		}
	}
}
