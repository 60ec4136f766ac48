/*
 * Main screen shown after sign-in. On create it opens the local database and runs a one-time
 * cleanup of rows of types 11 and 12. It builds the tabs from the stored user's type, watches
 * connectivity changes, and re-posts the stored account and password to the login endpoint. A
 * successful reply writes the derived user type and account to preferences; a rejected one sends
 * the user to LoginActivity. Two back presses within three seconds mark unread messages as handled
 * in the background and then exit the app.
 */
package net.cylalix.app.eyu.ui;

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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.discovery.DiscoveryFragment;
import net.cylalix.app.eyu.ui.message.MessageFragment;
import net.cylalix.app.eyu.ui.settings.MeFragment;
import net.cylalix.app.eyu.ui.work.WorkFragment;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.json.JSONException;

public class MainActivity extends BaseActivity {
	private FragmentTabHost mTabHost;

	/**
	 * fragmentArray, iconArray and titleArray are parallel arrays indexed by tab position; initUI
	 * fills them before getTabItemView reads them.
	 */
	private Class<?>[] fragmentArray = null;

	private int[] iconArray = null;

	private String[] titleArray = null;

	/**
	 * Starts at 0, so the first back press always falls outside the three-second window and only
	 * shows the toast.
	 */
	private long mLastExitTime;

	boolean needLogin = true;

	String userType;

	/**
	 * Tab to select on start; -1 keeps the tab host's default first tab.
	 */
	int tIndex;

	/**
	 * Badge view taken from the first tab's indicator only, so it belongs to Messages for
	 * non-students and to Work for students.
	 */
	public TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The database must be initialised before initDBUpdate asks the application for the
		// DaoSession.
		EyuApplication.I.initDB();// 初始化数据库
		initDBUpdate();
		// Both extras are read before initUI, because initUI selects tIndex and calls login, which
		// checks needLogin.
		needLogin = getIntent().getBooleanExtra("needLogin", true);
		tIndex = getIntent().getIntExtra("tabIndex", -1);
		IMConnectorManager.getInstance();
		initUI();
	}

	// 加入此方法来升级本地数据库
	private void initDBUpdate() {
		// The preference flag makes the cleanup below run only until it first completes.
		boolean isDBUpdate = EyuPreference.I().getBoolean("initDBUpdate", false);
		if (!isDBUpdate) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hqb = historyDao.queryBuilder();
			// History rows whose type is 11 or 12 are deleted in one transaction.
			hqb.where(hqb.or(HistoryDao.Properties.Type.eq(11), HistoryDao.Properties.Type.eq(12)));
			List<Message> hlist = hqb.list();

			if (hlist != null && hlist.size() > 0) {
				historyDao.deleteInTx(hlist);
			}

			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mqb = messageDao.queryBuilder();
			// Matching message rows are kept, but each gets the current time as its read time and
			// is updated one at a time.
			mqb.where(hqb.or(HistoryDao.Properties.Type.eq(11), HistoryDao.Properties.Type.eq(12)));
			List<Message> mlist = mqb.list();
			if (mlist != null && mlist.size() > 0) {
				for (Message msg : mlist) {
					msg.setReadTime(System.currentTimeMillis());
					messageDao.update(msg);
				}
			}

			// 有了此标识就不再进行数据库升级操作
			EyuPreference.I().putBoolean("initDBUpdate", true);
		}

	}

	private void initUI() {
		// The stored user object is dereferenced directly, so it must have been saved under this
		// key before this screen opens.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		// 学生不显示消息界面
		if (user.getUsertype().equals(UserType.STUDENT.toString())) {
			// Students get three tabs with no Messages tab; everyone else gets four with Messages
			// first. This shifts which fragment each tab index means.
			fragmentArray = new Class[] { WorkFragment.class, DiscoveryFragment.class, MeFragment.class };
			iconArray = new int[] { R.drawable.tab_work_selector, R.drawable.tab_discovery_selector, R.drawable.tab_setting_selector };
			titleArray = new String[] { "作业", "发现", "我" };
		} else {
			fragmentArray = new Class[] { MessageFragment.class, WorkFragment.class, DiscoveryFragment.class, MeFragment.class };
			iconArray = new int[] { R.drawable.tab_sms_selector, R.drawable.tab_work_selector, R.drawable.tab_discovery_selector,
					R.drawable.tab_setting_selector };
			titleArray = new String[] { "消息", "作业", "发现", "我" };
		}

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab so tabs have a fragment manager and container to use.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
		mTabHost.getTabWidget().setDividerDrawable(null);

		final int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// Each tab is tagged with its fragment's simple class name.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(fragmentArray[i].getSimpleName());
			tabSpec.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy.
		registerReceiver(broadcastReceiver, filter);

		if (tIndex != -1)
			mTabHost.setCurrentTab(tIndex);
		login();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int tabIndex = intent.getIntExtra("tabIndex", -1);
		System.out.println("tabIndex=" + tabIndex);
		// Only indexes 0 and 1 are honoured; any other value, including -1, leaves the current tab
		// unchanged.
		if (tabIndex == 0)
			mTabHost.setCurrentTab(0);
		else if (tabIndex == 1)
			mTabHost.setCurrentTab(1);
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		// The title and top icon are set only when the title is non-empty.
		if (!TextUtils.isEmpty(titleArray[index])) {
			TextView tv = (TextView) view.findViewById(R.id.tab_item);
			tv.setText(titleArray[index]);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[index], 0, 0);
		}
		if (index == 0) {
			tipView = (TextView) view.findViewById(R.id.tip);
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Registering for this sticky broadcast delivers the current state at once; the first
		// delivery is skipped so only real changes act.
		private boolean firstRun = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (firstRun) {
				firstRun = false;
				return;
			}
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetInfo = connectMgr.getActiveNetworkInfo();
				// On an available network the image memory cache is cleared; otherwise the IM
				// connection is shut down.
				if (mNetInfo != null && mNetInfo.isAvailable()) {
					// 网络连接
					ImageLoader.getInstance().clearMemoryCache();
				} else {
					// 网络断开
					IMConnectorManager.getInstance().quit();
				}
			}
		}
	};

	private void login() {
		if (needLogin) {
			String acc = EyuPreference.I().getAccount();
			String pwd = EyuPreference.I().getPwd();
			AjaxParams params = new AjaxParams();
			params.put("studentCanLogin", "true");

			params.put("username", acc);
			params.put("password", pwd);
			// The platform code is stored per account under the account name plus "_platformCode",
			// and is sent only when non-empty.
			String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
			if (!TextUtils.isEmpty(platformCode)) {
				params.put("platformCode", platformCode);
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(30000);
			fh.post(HttpActions.LOGIN, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String t) {
					// An empty reply is ignored and JSON errors are only printed. onFailure is
					// empty, so a network failure leaves the user here with the preferences
					// unchanged.
					if (!TextUtils.isEmpty(t)) {
						try {
							JyUser jyuser = JyUser.parseJSON(t);
							// "000000" counts as success. "301003" and any other result both open
							// LoginActivity and finish this screen, with different toasts.
							if (jyuser != null && jyuser.getResult().equals("000000")) {
								EyuPreference.I().setPersonId(jyuser.getPersonid());
								String userTp = jyuser.getUsertype();
								String classId = jyuser.getClassid();
								String orgid = jyuser.getOrgid();
								jyuser.getAreaCode();
								// Type mapping: empty becomes VISITOR; PARENT without a class
								// becomes PVISITOR; STUDENT is kept. Any other type becomes
								// TEACHER, then VISITOR if orgid is empty, else EDUCATOR if
								// classId is empty. For example, type "X" with orgid "5" and an
								// empty classId gives EDUCATOR.
								if (TextUtils.isEmpty(userTp)) {
									userTp = UserType.VISITOR.toString();
								} else {
									if (userTp.equals(UserType.PARENT.toString())) {
										if (TextUtils.isEmpty(classId)) {
											userTp = UserType.PVISITOR.toString();
										}
									} else if (userTp.equals(UserType.STUDENT.toString())) {
									} else {
										userTp = UserType.TEACHER.toString();
										if (TextUtils.isEmpty(orgid)) {
											userTp = UserType.VISITOR.toString();
										} else {
											if (TextUtils.isEmpty(classId)) {
												userTp = UserType.EDUCATOR.toString();
											}
										}
									}
								}
								EyuPreference.I().setUserType(userTp);
								EyuPreference.I().setAccount(jyuser.getAccount());
							} else if (jyuser != null && jyuser.getResult().equals("301003")) {
								Toast.makeText(MainActivity.this, "密码错误,请重新登录", Toast.LENGTH_SHORT).show();
								nextPage(LoginActivity.class, true);
							} else {
								Toast.makeText(MainActivity.this, "账号或密码错误,请重新登录", Toast.LENGTH_SHORT).show();
								nextPage(LoginActivity.class, true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
		}

	}

	/**
	 * Starts clz with a plain intent and, when needFinish is true, removes this activity from the
	 * back stack.
	 */
	private void nextPage(Class<?> clz, boolean needFinish) {
		Intent i = new Intent(this, clz);
		startActivity(i);
		if (needFinish) {
			finish();
		}

	}

	private class StateTask extends AsyncTask<Void, Integer, Boolean> {
		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// Messages still in state 0 whose type is 0, 1, 2, 17 or 18 are set to state 2 and
			// saved in one transaction.
			Integer[] inValues = { 0, 1, 2, 17, 18 };
			mQb.where(MessageDao.Properties.State.eq(0), MessageDao.Properties.Type.in(inValues));
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0) {
				for (Message m : mList) {
					m.setState(2);
				}
				messageDao.updateInTx(mList);
			}
			// The session cache is cleared before the app exits.
			daoSession.clear();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs after the background update, so the app exits only once the message states are
			// saved.
			EyuApplication.I.appExit();
		}
	}

	// 重写返回键退出方法
	@Override
	public void onBackPressed() {
		// For example, a press at 10000 ms after one at 8000 ms gives 2000 < 3000 and exits. A
		// press at 12000 ms instead records the time and shows the toast.
		if ((System.currentTimeMillis() - mLastExitTime) < 3000) {
			new StateTask().execute();

		} else {
			mLastExitTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.str_exit_toast, Toast.LENGTH_SHORT).show();
		}
	}
}
