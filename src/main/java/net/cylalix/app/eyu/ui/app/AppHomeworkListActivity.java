/*
 * Shows the signed-in user's homework notices in a pull-to-refresh list that can page in more
 * rows. On create it reads the stored user, logs an analytics event and shows any cached notice
 * list. After the first layout it starts one refresh, which fetches notices from the server. Each
 * successful load caches the list and replaces the list adapter, and tapping a row opens the
 * detail screen with request code 272. A notice returned from that screen updates its row and the
 * cache in place, while a result with no data reloads the whole list.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeDeleteManager;
import net.cylalix.app.eyu.manager.AppNoticeListManager;
import net.cylalix.app.eyu.manager.HomeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 作业通知
 */
public class AppHomeworkListActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView title;
	private AutoLoadListView listview;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private MyListAdapter adapter;
	private NewListAdapter newListAdapter;

	/**
	 * Set to false after the first automatic refresh, so later layout passes, which call the
	 * global-layout listener again, don't start another refresh.
	 */
	private boolean isLoad = true;
	private JyUser jyUser;
	/**
	 * User type from the stored user. Values "1" and "2" decide how rows show confirmation, and
	 * the type is also part of the cache key.
	 */
	private String type;

	private ImageView leaf;

	private LinearLayout dsp_lyt;
	private TextView dsp_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_homework_list);
		// Reads the user saved under "eyu.user". Its methods are called straight away, so this
		// screen needs a stored user.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		type = jyUser.getUsertype();

		initTitle();
		initView();
		HashMap<String , String> map = new HashMap<>();
		map.put("usertype", EyuPreference.I().getUserType());
		map.put("type", "history");
		MobclickAgent.onEvent(AppHomeworkListActivity.this, "action_homework", map);

		// The cache key is person id + ".homeworklist" + user type, for example
		// "123.homeworklist2", so each user and role keeps a separate list. Showing the cached
		// copy first gives the screen rows before the network refresh returns.
		AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I.readObject(jyUser.getPersonid()+".homeworklist"+type, null);
		if (mAppNoticeList != null) {
			setNewList(mAppNoticeList);
		}
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("作业通知");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView() {
		leaf = (ImageView) findViewById(R.id.leaf);

		dsp_lyt = (LinearLayout) findViewById(R.id.dsp_lyt);
		dsp_text = (TextView) findViewById(R.id.dsp_text);

		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		// Only a pull down from the top refreshes.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
				// Every refresh lands here: a manual pull, the automatic first one, and those
				// started through setRefreshing after a delete or a returned result.
				loadNewNotice();
			}
		});
		listview = pullToRefreshListView.getRefreshableView();
		if ("1".equals(type)) {
			// For user type "1", returning true consumes the long press, so the row's click
			// listener does not also fire.
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
					return true;
				}
			});
		}

		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
		// This listener stays registered and runs on every layout pass. Each pass posts a 500 ms
		// delayed task, and only the first one that runs, while isLoad is still true, starts a
		// refresh.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isLoad) {
							pullToRefreshListView.setRefreshing();
							isLoad = false;
						}
					}
				}, 500);
			}
		});
	}

	/**
	 * Loads homework items through HomeWorkManager and installs a MyListAdapter over them. Tapping
	 * a row opens the detail screen with the item's work message id and parent state.
	 */
	private void initData() {
		HomeWorkManager homeWorkManager = new HomeWorkManager();
		homeWorkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String errormsg) {
				// Both the toast and the end of the refresh spinner happen only when the error
				// carries a non-empty message.
				if (!TextUtils.isEmpty(errormsg)) {
					Toast.makeText(getBaseContext(), errormsg,
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void OnEnd(HomeWorkList mHomeWorkList) {
				Log.i("test", "initData()..."+mHomeWorkList);
				pullToRefreshListView.onRefreshComplete();
				if (mHomeWorkList != null && mHomeWorkList.getHomeWorkItems() != null) {
					adapter = new MyListAdapter(AppHomeworkListActivity.this, mHomeWorkList.getHomeWorkItems());
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							HomeWorkItem homeWorkItem = (HomeWorkItem) ((Adapter) parent.getAdapter()).getItem(position);

							Intent intent = new Intent(AppHomeworkListActivity.this, AppHomeworkDetailActivity.class);
							intent.putExtra("id", homeWorkItem.getWorkmessageid());
							intent.putExtra("parent_state", homeWorkItem.getParentState());
							startActivityForResult(intent, 272);
						}
					});
				}
			}
		});
		homeWorkManager.homeWork();
	}

	private void loadNewNotice() {
		AppNoticeListManager mAppNoticeListManager = new AppNoticeListManager();
		mAppNoticeListManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String errormsg) {
				if (!TextUtils.isEmpty(errormsg)) {
					Toast.makeText(getBaseContext(), errormsg, Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void OnEnd(AppNoticeList mAppNoticeList) {
				pullToRefreshListView.onRefreshComplete();
				// Only a response with code "000000" replaces the rows. A null result or any other
				// code just ends the refresh and leaves the current list shown.
				if (mAppNoticeList != null && "000000".equals(mAppNoticeList.getCode())) {
					setNewList(mAppNoticeList);
				}
			}
		});
		// The second argument matches the one NewListAdapter.getEntity passes to buildParams when
		// it pages in later rows.
		mAppNoticeListManager.loadNoticeList("1", "2");
	}

	/**
	 * A null data list only shows the empty-state layout and leaves the cache and the adapter
	 * alone. A non-null list, even an empty one, is saved under the key read in onCreate and gets
	 * a fresh NewListAdapter, and the empty-state layout is hidden only when the list has rows.
	 */
	private void setNewList(AppNoticeList mAppNoticeList) {
		List<AppNotice> mNoticeList = mAppNoticeList.getData();
		if (mNoticeList != null) {
			EyuApplication.I.saveObject(mAppNoticeList, jyUser.getPersonid()+".homeworklist"+type);
			if (mNoticeList.size() > 0) {
				dsp_lyt.setVisibility(View.GONE);
			} else {
				dsp_lyt.setVisibility(View.VISIBLE);
			}
			newListAdapter = new NewListAdapter(AppHomeworkListActivity.this, mNoticeList);
			listview.setAdapter(newListAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppNotice appNotice = (AppNotice) ((Adapter) parent.getAdapter()).getItem(position);
					Intent intent = new Intent(AppHomeworkListActivity.this, AppHomeworkDetailActivity.class);
					intent.putExtra("id", appNotice.getNoticeid());
					// The confirm count is sent as a string under "parent_state", so 5 becomes
					// "5".
					intent.putExtra("parent_state", appNotice.getConfirmnum()+"");
					// onActivityResult acts only on request code 272.
					startActivityForResult(intent, 272);
				}
			});
		} else {
			dsp_lyt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a dialog with a custom layout whose delete button closes it and deletes the item by
	 * its work message id. The dialog width is 90% of the display width, cast to int, so 1080 px
	 * gives 972.
	 */
	private void delHistoryDialog(final HomeWorkItem homeWorkItem) {
		final AlertDialog delDialog = new AlertDialog.Builder(AppHomeworkListActivity.this).create();
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);// 为确认对话框设置内容
		window.findViewById(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delDialog.dismiss();
				deleteHomeWork(homeWorkItem.getWorkmessageid());
			}
		});
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();// 获取对话框当前的参数值
		lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕长度的0.9倍
		delDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Shows a progress dialog when the request starts. Code "000000" toasts success and calls
	 * setRefreshing, which reloads the list through loadNewNotice. Any other result toasts
	 * failure.
	 */
	private void deleteHomeWork(String Id) {
		AppNoticeDeleteManager deleteManager = new AppNoticeDeleteManager();
		deleteManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String errormsg) {
				// The progress dialog is closed and the toast shown only when the error message is
				// non-empty.
				if (!TextUtils.isEmpty(errormsg)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), errormsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(AppResponse result) {
				dismissdialog();
				if (result != null && "000000".equals(result.getCode())) {
					Toast.makeText(getBaseContext(), "删除成功！",
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView.setRefreshing();
				} else {
					Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		deleteManager.deleteNotice(Id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With data, the "homeWorkItem" extra is cast to AppNotice and merged into the current
		// NewListAdapter. Without data, the whole list reloads.
		if (resultCode == RESULT_OK && requestCode == 272) {
			if (data != null) {
				Serializable bundle = data.getSerializableExtra("homeWorkItem");
				if (bundle != null) {
					AppNotice appNotice = (AppNotice) bundle;
					newListAdapter.updateItem(appNotice);
				}
			} else {
				pullToRefreshListView.setRefreshing();
			}
		}
	}

	/**
	 * Row adapter for HomeWorkItem objects. Later pages come from HOME_WORK_LIST using the
	 * parameters built by getMap.
	 */
	class MyListAdapter extends AbstractAutoLoadAdapter<HomeWorkItem> {
		private Context mContext;

		public MyListAdapter(Context context, List<HomeWorkItem> list) {
			super(context, list);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.app_homework_list_item, null);
			}
			final HomeWorkItem homeWorkItem = (HomeWorkItem) getItem(position);
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView confirm = ViewHolder.get(convertView, R.id.confirm);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView subject = ViewHolder.get(convertView, R.id.subject);
			ImageView read = ViewHolder.get(convertView, R.id.iv_read);

			String content = homeWorkItem.getMessageContent();
			// An item with no text shows the placeholder label instead of a blank name.
			if(TextUtils.isEmpty(content)){
				name.setText("【语音 图片】");
			} else {
				name.setText(content);
			}
			String isconfirm = homeWorkItem.getParentState();

			// Type "1" sees the raw parent-state string and type "2" sees a confirmed or
			// unconfirmed label. For any other type the confirm view is left as inflated or
			// recycled.
			if ("1".equals(jyUser.getUsertype())) {
				confirm.setText(homeWorkItem.getParentState());
				confirm.setVisibility(View.VISIBLE);
			} else if ("2".equals(jyUser.getUsertype())) {
				if ("1".equals(isconfirm)) {
					confirm.setText("已确认");
					confirm.setTextColor(Color.parseColor("#888888"));
					confirm.setVisibility(View.VISIBLE);
				} else {
					confirm.setText("未确认");
					confirm.setVisibility(View.VISIBLE);
				}
			}

			// The read icon is set only for users whose type is not "1". It is gray when the read
			// flag is 1.
			if (!("1".equals(jyUser.getUsertype()))) {
				if (1 == homeWorkItem.getIsRead()) {
					read.setImageResource(R.drawable.main_zuoye_ico_gray);
				} else {
					read.setImageResource(R.drawable.main_zuoye_ico);
				}
			}

			// If the publish date does not match "yyyy-MM-dd HH:mm:ss", the exception is caught
			// and the time view keeps whatever text it already had.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = sdf.parse(homeWorkItem.getPublishDate());
				time.setText(DateUtil.getDateStr(AppHomeworkListActivity.this, date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			subject.setText(homeWorkItem.getCourse());
			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int mTotalItemCount) {
			// Integer division turns the rows already loaded into the next page number. With a
			// page size of 10, both 20 and 25 loaded rows give 20/10+1 = 3 and 25/10+1 = 3.
			int pageNo = mTotalItemCount
					/ AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + 1;

			// Reads the stored user again instead of using the activity's field.
			JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			String user_id = jyUser.getPersonid();
			String usertype = jyUser.getUsertype();

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", user_id);
			params.put("userType", usertype);
			params.put("page", pageNo + "");
			params.put("rows",
					"" + AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
			return params;
		}

		/**
		 * Finds the rows whose work message id matches and copies the parent state and read flag
		 * into them. It notifies the list once for each match.
		 */
		public void updateItem(HomeWorkItem resultItem) {
			for (int i = 0; i < this.getCount(); i++) {
				HomeWorkItem homeWorkItem = (HomeWorkItem) this.getItem(i);
				if (homeWorkItem.getWorkmessageid().equals(resultItem.getWorkmessageid())) {
					homeWorkItem.setParentState(resultItem.getParentState());
					homeWorkItem.setIsRead(resultItem.getIsRead());
					this.notifyDataSetChanged();
				}
			}
		}

		@Override
		public String computeUrl() {
			return HttpActions.HOME_WORK_LIST;
		}

		/**
		 * Every failure path returns an empty list rather than null: unparsable JSON, a null parse
		 * result or a null item list.
		 */
		@Override
		public List<HomeWorkItem> loadMoreItem(String response) {
			JSONObject json = JSONUtils.stringToJsonObject(response);
			if (json != null) {
				HomeWorkList mHomeWorkList = null;
				mHomeWorkList = HomeWorkList.paserHomeWorkList(mHomeWorkList, json);
				if (mHomeWorkList != null) {
					List<HomeWorkItem> homeWorkItems = mHomeWorkList.getHomeWorkItems();
					if (homeWorkItems != null) {
						return homeWorkItems;
					} else {
						return new ArrayList<HomeWorkItem>();
					}
				} else {
					return new ArrayList<HomeWorkItem>();
				}
			} else {
				return new ArrayList<HomeWorkItem>();
			}
		}

	}

	/**
	 * Row adapter for AppNotice objects. For later pages, getEntity builds a JSON request body for
	 * NOTICE_LIST.
	 */
	class NewListAdapter extends AbstractAutoLoadAdapter<AppNotice> {
		private Context mContext;

		public NewListAdapter(Context context, List<AppNotice> list) {
			super(context, list);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.app_homework_list_item, null);
			}
			final AppNotice appNotice = (AppNotice) getItem(position);
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView confirm = ViewHolder.get(convertView, R.id.confirm);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView subject = ViewHolder.get(convertView, R.id.subject);
			ImageView read = ViewHolder.get(convertView, R.id.iv_read);

			String content = appNotice.getContent();
			if(TextUtils.isEmpty(content)){
				name.setText("【语音 图片】");
			} else {
				name.setText(content);
			}
			appNotice.getConfirmnum();
			int isconfirm = appNotice.getIscomplete();
			if ("1".equals(jyUser.getUsertype())) {
				// Type "1" sees confirmed over sent, so 3 of 10 shows "3/10".
				confirm.setText(appNotice.getConfirmnum()+"/"+appNotice.getSendnum());
				confirm.setVisibility(View.VISIBLE);
			} else if ("2".equals(jyUser.getUsertype())) {
				// For type "2", iscomplete == 1 gives a grey "已确认" and anything else a green
				// "未确认". Both branches set the colour, so a recycled row never keeps the other
				// state's colour.
				if (1 == isconfirm) {
					confirm.setText("已确认");
					confirm.setTextColor(Color.parseColor("#888888"));
					confirm.setVisibility(View.VISIBLE);
				} else {
					confirm.setText("未确认");
					confirm.setTextColor(Color.parseColor("#59bf54"));
					confirm.setVisibility(View.VISIBLE);
				}
			}

			if (!("1".equals(jyUser.getUsertype()))) {
				if (1 == appNotice.getIsread()) {
					read.setImageResource(R.drawable.main_zuoye_ico_gray);
				} else {
					read.setImageResource(R.drawable.main_zuoye_ico);
				}
			}

			// createdate is in seconds and is multiplied by 1000 to get milliseconds. The L suffix
			// makes this a long multiplication, so 1,000,000 s becomes 1,000,000,000 ms without
			// int overflow.
			time.setText(DateUtil.getDateStr(AppHomeworkListActivity.this, appNotice.getCreatedate()*1000L));
			subject.setText(appNotice.getSubject());

			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int mTotalItemCount) {
			return null;
		}

		/**
		 * Copies the confirm count, completion flag and read flag into each row whose notice id
		 * matches. It then gathers every current row, in order, into a new list.
		 */
		public void updateItem(AppNotice resultItem) {
			ArrayList<AppNotice> tempApp = new ArrayList<AppNotice>();
			for (int i = 0; i < this.getCount(); i++) {
				AppNotice appNotice = (AppNotice) this.getItem(i);
				if (appNotice.getNoticeid().equals(resultItem.getNoticeid())) {
					appNotice.setConfirmnum(resultItem.getConfirmnum());
					appNotice.setIscomplete(resultItem.getIscomplete());
					appNotice.setIsread(resultItem.getIsread());
					this.notifyDataSetChanged();
				}
				tempApp.add(appNotice);
			}

			// The gathered rows replace the data in the cached list under the same key used by
			// onCreate and setNewList. If nothing is cached yet, nothing is written, so the next
			// launch shows the updated state only when a cache exists.
			AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I.readObject(jyUser.getPersonid()+".homeworklist"+type, null);
			if (mAppNoticeList != null) {
				mAppNoticeList.setData(tempApp);
				EyuApplication.I.saveObject(mAppNoticeList, jyUser.getPersonid()+".homeworklist"+type);
			}

		}

		@Override
		public String computeUrl() {
			return HttpActions.NOTICE_LIST;
		}

		@Override
		protected HttpEntity getEntity(int mTotalItemCount) {
			HttpEntity entity = null;
			// Uses the same page arithmetic as MyListAdapter.getMap, so 20 loaded rows with a page
			// size of 10 request page 3.
			int pageNo = mTotalItemCount / AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + 1;
			// Gson serializes the built parameters to JSON, sent as a UTF-8 string body. If
			// building the entity throws IllegalArgumentException, null is returned.
			Object paramsmap = AppNoticeListManager.buildParams(pageNo+"", "2");
			Gson gson = new Gson();
			String json = gson.toJson(paramsmap);
			try {
				entity = new StringEntity(json, "utf-8");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public List<AppNotice> loadMoreItem(String response) {
			// The JSON check only gates parsing. AppNoticeListManager.paser then reads the raw
			// response string, and every failure yields an empty list.
			JSONObject json = JSONUtils.stringToJsonObject(response);
			if (json != null) {
				AppNoticeList mAppNoticeList = AppNoticeListManager.paser(response);
				if (mAppNoticeList != null) {
					List<AppNotice> mNoticeList = mAppNoticeList.getData();
					if (mNoticeList != null) {
						return mNoticeList;
					} else {
						return new ArrayList<AppNotice>();
					}
				} else {
					return new ArrayList<AppNotice>();
				}
			} else {
				return new ArrayList<AppNotice>();
			}
		}

	}
}
