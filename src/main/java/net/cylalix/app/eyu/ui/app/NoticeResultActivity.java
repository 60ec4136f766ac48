/*
 * Shows a pull-to-refresh list of score notices and opens a detail screen for the row tapped.
 * Shortly after the first layout the list refreshes itself, and the refresh listener picks a
 * loader by the stored user type. Parents and students get loadNewPResult with NewResultAdapter;
 * teachers get loadNewResult with NewTResultAdapter, whose request carries the teacher's class
 * ids. Each adapter extends AbstractAutoLoadAdapter and supplies the request map, URL and parser
 * used for later pages, while the activity loads page 1 itself. Details open with request code
 * 1000, and onActivityResult marks the returned score as confirmed in newResultAdapter.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResult;
import net.cylalix.app.eyu.entity.AppResultItem;
import net.cylalix.app.eyu.entity.AppResultList;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultScoreList;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.entity.ResultList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppResultManager;
import net.cylalix.app.eyu.manager.AppResultTManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.DeleteResultManager;
import net.cylalix.app.eyu.manager.ResultManager;
import net.cylalix.app.eyu.manager.UserInfoUpdateManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeResultActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listView;
	private ResultAdapter resultAdapter;
	private NewResultAdapter newResultAdapter;
	private LinearLayout empty_view;
	/**
	 * User type read from the cached user in onCreate; setupView compares it with "1" to pick the
	 * teacher detail screen.
	 */
	private String type;
	private JyUser jyUser;
	/**
	 * Starts true and is cleared by the first delayed layout callback, so the automatic refresh
	 * happens once even though layout callbacks keep arriving.
	 */
	private boolean isLoad = true;
	private TextView tv_empty;
	private Button btn_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_result_main);
		// The user object cached under "eyu.user"; if nothing is stored, the getUsertype call
		// below throws a NullPointerException.
		jyUser = ((JyUser) EyuApplication.I
				.readObject("eyu.user"));
		type = jyUser.getUsertype();

		// Analytics event tagged with the stored user type and the fixed value "history".
		HashMap<String, String> pType = new HashMap<String, String>();
		pType.put("usertype",EyuPreference.I().getUserType());
		pType.put("type", "history");
		MobclickAgent.onEvent(this, "action_result",pType);
		initTitle();
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		btn_help = (Button) findViewById(R.id.btn_help);
	
		// Both stay hidden until a load finishes, because the OnEnd callbacks below are what make
		// tv_empty visible.
		tv_empty.setVisibility(View.GONE);
		btn_help.setVisibility(View.GONE);
		btn_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUpdatedialog();
			}
		});
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		// The list shows empty_view whenever its adapter has no rows, and the error paths also
		// force it visible directly.
		pullToRefreshListView.setEmptyView(empty_view);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<AutoLoadListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						// The type comes from EyuPreference rather than jyUser; for any value
						// other than parent, student or teacher, neither loader starts.
						if(EyuPreference.I().getUserType().equals(UserType.PARENT.toString())||EyuPreference.I().getUserType().equals(UserType.STUDENT.toString())){
							loadNewPResult();		
						}else if(EyuPreference.I().getUserType().equals(UserType.TEACHER.toString())){
							loadNewResult();
						}
					}
				});

		listView = pullToRefreshListView.getRefreshableView();
		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
		// This listener is never removed, so every layout pass posts another runnable 500 ms
		// later; the isLoad flag lets only the first one start a refresh, and waiting lets the
		// list finish its first layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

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
	 * Asks the server for the user's account state after a teacher load returned no list; a
	 * response with code "000000" and STATUS "0" leads to alertDialog, which offers an upgrade.
	 */
	private void getUserInfo(){
		UserInfoUpdateManager userInfoUpdateManager = new UserInfoUpdateManager();
		userInfoUpdateManager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				// An empty error string is ignored, so the refresh spinner is stopped only for a
				// real message.
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				tv_empty.setVisibility(View.VISIBLE);
				// Only user type "1" gets the help button that opens showUpdatedialog.
				if("1".equals(jyUser.getUsertype())){
					btn_help.setVisibility(View.VISIBLE);
				}else{
					btn_help.setVisibility(View.GONE);
				}
				// Unparsable JSON leaves jsonObject null, and then no dialog is shown.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(jsonObject != null){
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					String STATUS = jsonObject.optString("STATUS");
					if("000000".equals(code)){
						if("0".equals(STATUS)){
							alertDialog();
						}
					}
				}
			}
		});
		userInfoUpdateManager.getUserInfo();
	}


	/**
	 * The custom layout is set after show() because AlertDialog installs its own content when
	 * first shown, which would replace a layout set earlier. The width is then set to 90% of the
	 * display, e.g. 972 px on a 1080 px wide screen.
	 */
	private void alertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.score_update_dialog_view);
		window.findViewById(R.id.updateBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming sends the upgrade request; the dialog closes right away
						// without waiting for the reply.
						setUserInfo();
						dialog.dismiss();
					}
				});
		window.findViewById(R.id.cancelBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		dialog.getWindow().setAttributes(p);
	}
	
	
	/**
	 * 教育云开通成绩
	 */
	private void setUserInfo() {
		// Sends the upgrade request; only code "000000" produces the success toast, and any other
		// code ends silently apart from showing tv_empty.
		UserInfoUpdateManager userInfoUpdateManager = new UserInfoUpdateManager();
		userInfoUpdateManager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				tv_empty.setVisibility(View.VISIBLE);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(jsonObject != null){
					String code = jsonObject.optString("code");
					if("000000".equals(code)){
						Toast.makeText(NoticeResultActivity.this, "教育云空间升级成功！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		userInfoUpdateManager.setUserInfo();
	}


	/**
	 * Sets up the title bar: the left button is made visible and closes the screen.
	 */
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_result_notify);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//提示开通提醒
	private void showUpdatedialog() {
		// Help dialog for users whose scores are not enabled; both of its buttons only dismiss it,
		// and it uses the same show-then-set-content order and 90% width as alertDialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.score_help_dialog_view);
		
		window.findViewById(R.id.updateBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		
		window.findViewById(R.id.cancelBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Loads the score notices into ResultAdapter: OnStart hides the empty view, a list in the
	 * result goes to setupView, and a missing list brings the empty view back.
	 */
	private void loadResult() {
		ResultManager resultManager = new ResultManager();
		resultManager
				.setOnWebLoadListener(new OnWebLoadListener<ResultList>() {
					@Override
					public void OnStart() {
						listView.getEmptyView().setVisibility(View.GONE);
					}

					@Override
					public void OnError(String error) {
						if (!TextUtils.isEmpty(error)) {
							pullToRefreshListView.onRefreshComplete();
							listView.getEmptyView().setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void OnEnd(ResultList result) {
						tv_empty.setVisibility(View.VISIBLE);
						pullToRefreshListView.onRefreshComplete();
						if (result != null && result.getResultItems() != null) {
							setupView(result.getResultItems());
						} else {
							listView.getEmptyView().setVisibility(View.VISIBLE);
						}
					}

				});
		resultManager.result();
	}

	/**
	 * Teacher load of page 1. A null result or a code other than "000000" only stops the spinner;
	 * a missing item list triggers getUserInfo; otherwise a new NewTResultAdapter replaces the
	 * list's adapter.
	 */
	private void loadNewResult() {
		AppResultTManager appResultTManager = new AppResultTManager();
		appResultTManager.setOnWebLoadListener(new OnWebLoadListener<AppResult>() {
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void OnEnd(AppResult result) {
				tv_empty.setVisibility(View.VISIBLE);
				pullToRefreshListView.onRefreshComplete();
				if (result != null&& "000000".equals(result.getCode())) {
					AppResultList resultList = result.getResult();
					if(resultList != null){
						List<AppResultItem> resultItems = resultList.getLists();
						if(resultItems != null){
							NewTResultAdapter adapter = new NewTResultAdapter(NoticeResultActivity.this,resultItems);
							listView.setAdapter(adapter);						
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									// Rows come from the adapter by position, so the item is the
									// AppResultItem passed to ResultTeachDetailActivity.
									AppResultItem resultItem  = (AppResultItem) parent.getAdapter().getItem(position);
									Intent intent = new Intent(NoticeResultActivity.this, ResultTeachDetailActivity.class);
									intent.putExtra("appResultItem", resultItem);
									startActivity(intent);
								}
							});
						}else{
							getUserInfo();
						}
						
					}
				} 
			}
		});
		// The class ids are sent as a JSON array string, e.g. classes 12 and 15 become
		// ["12","15"]; NewTResultAdapter.getMap builds the same value for later pages.
		String classEntitys = jyUser.getClassEntitys();
		List<ClassEntity> classEntities = ClassEntitysManager
				.paserClassEntities(classEntitys);
		List<String> classList = new ArrayList<String>();
		for (ClassEntity classEntity : classEntities) {
			classList.add(classEntity.getClassId());
		}
		// The page is fixed at "1" here; the adapter computes page numbers for the pages it loads
		// after this one.
		appResultTManager.loadResult(new Gson().toJson(classList), "1", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE+"");
	}

	/**
	 * Parent and student load of page 1. Only a non-null result with code "000000" and a non-null
	 * list replaces the adapter; anything else just stops the spinner.
	 */
	private void loadNewPResult() {
		AppResultManager appResultManager = new AppResultManager();
		appResultManager.setOnWebLoadListener(new OnWebLoadListener<AppResultScoreList>() {

			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void OnEnd(AppResultScoreList result) {
				tv_empty.setVisibility(View.VISIBLE);
				pullToRefreshListView.onRefreshComplete();
				if (result != null&& "000000".equals(result.getCode())) {
					List<AppResultScore> resultItems = result.getAppResultScores();
					if(resultItems != null){
						// Kept in a field because onActivityResult updates this adapter when a
						// detail screen returns.
						newResultAdapter = new NewResultAdapter(NoticeResultActivity.this,resultItems);
						listView.setAdapter(newResultAdapter);						
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								AppResultScore resultItem  = (AppResultScore) parent.getAdapter().getItem(position);
								Intent intent = new Intent(NoticeResultActivity.this, ResultDetailActivity.class);
								intent.putExtra("appResultScore", resultItem);
								// Request code 1000 is what onActivityResult checks before marking
								// the score confirmed.
								startActivityForResult(intent, 1000);
							}
						});
					}
				} 
			}
		});
		appResultManager.loadResult("1", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE+"");
	}
	
	/**
	 * Installs ResultAdapter and routes taps: user type "1" opens ResultTeachDetailActivity and
	 * any other type opens ResultDetailActivity, both with the item under "resultItem" and request
	 * code 1000.
	 */
	private void setupView(List<ResultItem> resultItems) {
		resultAdapter = new ResultAdapter(this, resultItems);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResultItem resultItem = (ResultItem) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				if("1".equals(type)){
					intent.setClass(NoticeResultActivity.this,
							ResultTeachDetailActivity.class);
					intent.putExtra("resultItem", resultItem);
					startActivityForResult(intent, 1000);
				}else{
					intent.setClass(NoticeResultActivity.this,
							ResultDetailActivity.class);
					intent.putExtra("resultItem", resultItem);
					startActivityForResult(intent, 1000);
				}
			}
		});
		
		if("1".equals(type)){
		}
	}

	/**
	 * Confirmation dialog for removing one notice; tapping outside cancels it, and the delete
	 * button closes it before calling deleteResult.
	 */
	private void delHistoryDialog(final ResultItem resultItem) {

		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						deleteResult(resultItem);

					}
				});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams p = delDialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(p);
	}

	/**
	 * Deletes one notice by its score id, with showDialog at the start and dismissdialog at the
	 * end or on a non-empty error. Only a response of exactly "1" counts as success, and then a
	 * refresh reloads the list.
	 */
	private void deleteResult(ResultItem resultItem) {
		DeleteResultManager deleteResultManager = new DeleteResultManager();
		deleteResultManager
				.setOnWebLoadListener(new OnWebLoadListener<String>() {
					@Override
					public void OnStart() {
						showDialog();
					}

					@Override
					public void OnError(String error) {
						if (!TextUtils.isEmpty(error)) {
							dismissdialog();
							Toast.makeText(getBaseContext(), error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnEnd(String result) {
						dismissdialog();
						if (!TextUtils.isEmpty(result) && "1".equals(result)) {
							Toast.makeText(getBaseContext(), "删除成功！",
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.setRefreshing();
						} else {
							Toast.makeText(getBaseContext(), "删除失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		deleteResultManager.deleteResult(resultItem.getScoreId());
	}

	/**
	 * Handles request code 1000 with RESULT_OK by reading an AppResultScore from the "resultItem"
	 * extra and marking it in newResultAdapter, which must already exist from loadNewPResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK
				&& requestCode == 1000){
			AppResultScore resultItem = (AppResultScore) data.getSerializableExtra("resultItem");
			newResultAdapter.updateItem(resultItem);
		}
	}
	
	/**
	 * Score list for parents and students, paged by parentid; once a score is confirmed its icon
	 * turns gray.
	 */
	class NewResultAdapter extends AbstractAutoLoadAdapter<AppResultScore> {
		private LayoutInflater mInflater;

		public NewResultAdapter(Context context, List<AppResultScore> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Checks every row, since the same scoreid may appear more than once, sets isconfirm to
		 * "1" on each match, then refreshes the list once.
		 */
		public void updateItem(AppResultScore resultItem) {
			int count = getCount();
			for(int i = 0;i<count ; i++){
				AppResultScore item = (AppResultScore) getItem(i);
				if(item.getScoreid().equals(resultItem.getScoreid())){
					item.setIsconfirm("1");
				}
			}
			this.notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppResultScore resultItem = (AppResultScore) getItem(position);
			String userType = EyuPreference.I().getUserType();
			// The layout is chosen by user type only when a new row view is inflated; a recycled
			// view keeps the layout it was created with.
			if (convertView == null) {
				if(userType.equals(UserType.TEACHER.toString())){
					convertView = mInflater.inflate(R.layout.cjtz_list_item_ls, null);
				}else{
					convertView = mInflater.inflate(R.layout.cjtz_list_item_jz, null);
				}
			} 
			RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView subContent = (TextView) convertView.findViewById(R.id.content);
			TextView view = (TextView) convertView.findViewById(R.id.desc);
			name.setText(resultItem.getTitle());
			// publishtime is multiplied by 1000 to turn seconds into milliseconds; the 1000L
			// literal makes the product a long, so a value such as 1500000000 stays within range.
			time.setText(DateUtil.getDateStr(getBaseContext(), resultItem
					.getPublishtime() * 1000L));
			List<String> subject = resultItem.getSubject();
			// Only the first subject is shown; a missing or empty list leaves the text view as it
			// was.
			if(subject != null && subject.size()  !=0){
				subContent.setText(subject.get(0));
			}
			
			String photouri = "drawable://main_chengji_ico";
			// Confirmed scores get the gray icon and unconfirmed ones the colored icon.
			if("1".equals(resultItem.getIsconfirm())){
				photouri = "drawable://main_chengji_ico_gray";
			}
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// The next page number is the loaded count divided by the page size, rounded down,
			// plus one. For a page size of 10, 20 loaded rows give page 3, and 25 rows give 2.5 →
			// 2 + 1 = 3.
			int page = (int)(totalCount /(double)APP_COUNT_PER_PAGE)+1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("parentid",EyuPreference.I().getPersonId());
			map.put("page", page+"");
			map.put("pagesize", APP_COUNT_PER_PAGE+"");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.SCORE_LIST_P;
		}

		@Override
		public List<AppResultScore> loadMoreItem(String json) {
			List<AppResultScore> resultItems = null;
			AppResultScoreList appResultScoreList = AppResultManager.paser(json);
			if(appResultScoreList  != null 
					&&"000000".equals(appResultScoreList.getCode())){
				resultItems = appResultScoreList.getAppResultScores();
				if(resultItems == null){
					resultItems = new ArrayList<AppResultScore>();
				}
			}else{
				resultItems = new ArrayList<AppResultScore>();
			}
			return resultItems;
		}
	}
	
	/**
	 * Teacher score list; unlike NewResultAdapter it keeps no confirm state and always shows the
	 * colored icon.
	 */
	class NewTResultAdapter extends AbstractAutoLoadAdapter<AppResultItem> {
		private LayoutInflater mInflater;

		public NewTResultAdapter(Context context, List<AppResultItem> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final AppResultItem resultItem = (AppResultItem) getItem(position);
			String userType = EyuPreference.I().getUserType();
			if (convertView == null) {
				if(userType.equals(UserType.TEACHER.toString())){
					convertView = mInflater.inflate(R.layout.cjtz_list_item_ls, null);
				}else{
					convertView = mInflater.inflate(R.layout.cjtz_list_item_jz, null);
				}
			} 
			RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			name.setText(resultItem.getTitle());
			time.setText(DateUtil.getDateStr(getBaseContext(), resultItem
					.getPublishtime() * 1000L));
		
			String photouri = "drawable://main_chengji_ico";
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}
		

		@Override
		protected Map<String, String> getMap(int totalCount) {
			int page = (int)(totalCount /(double)APP_COUNT_PER_PAGE)+1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("teacherid",EyuPreference.I().getPersonId());
			// Requests only published scores, for the teacher's classes taken from the activity's
			// jyUser.
			map.put("publish","1");
			String classEntitys = jyUser.getClassEntitys();
			List<ClassEntity> classEntities = ClassEntitysManager
					.paserClassEntities(classEntitys);
			List<String> classList = new ArrayList<String>();
			for (ClassEntity classEntity : classEntities) {
				classList.add(classEntity.getClassId());
			}
			map.put("classid", new Gson().toJson(classList));
			map.put("page", page+"");
			map.put("pagesize", APP_COUNT_PER_PAGE+"");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.SCORE_LIST_T;
		}

		@Override
		public List<AppResultItem> loadMoreItem(String json) {
			List<AppResultItem> resultItems = null;
			AppResult appResult = AppResultTManager.paser(json);
			if(appResult  != null 
					&& "000000".equals(appResult.getCode())){
				AppResultList resultList = appResult.getResult();
				if(resultList != null){
					resultItems = resultList.getLists();
					if(resultItems == null){
						resultItems = new ArrayList<AppResultItem>();
					}
				}else{
					resultItems = new ArrayList<AppResultItem>();
				}
			}else{
				resultItems = new ArrayList<AppResultItem>();
			}
			return resultItems;
		}
	}

	/**
	 * Score notice list filled by setupView, paged with the "rows" parameter against the
	 * REUSLT_NOTIF endpoint.
	 */
	class ResultAdapter extends AbstractAutoLoadAdapter<ResultItem> {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context, List<ResultItem> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Copies the publish and read flags onto every row with the same score id, and refreshes
		 * the list after each match.
		 */
		public void updateItem(ResultItem resultItem) {
			for (int i = 0; i < this.getCount(); i++) {
				ResultItem rItem = (ResultItem) this.getItem(i);
				if (rItem.getScoreId().equals(resultItem.getScoreId())) {
					rItem.setIspublish(resultItem.getIspublish());
					rItem.setIsRead(resultItem.getIsRead());
					this.notifyDataSetChanged();
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ResultItem resultItem = (ResultItem) getItem(position);
			String userType = EyuPreference.I().getUserType();
			if (convertView == null) {
				if(userType.equals(UserType.TEACHER.toString())){
					convertView = mInflater.inflate(R.layout.cjtz_list_item_ls, null);
				}else{
					convertView = mInflater.inflate(R.layout.cjtz_list_item_jz, null);
				}
			} 
			RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// For parents, info is split on "#": "Math#95" shows "Math" as content and "95分" as
			// the description, while info without "#" is shown whole.
			if(userType.equals(UserType.PARENT.toString())){
				TextView subContent = (TextView) convertView.findViewById(R.id.content);
				TextView descTv = (TextView) convertView.findViewById(R.id.desc);
				String info = resultItem.getInfo();
				if(!TextUtils.isEmpty(info) && info.contains("#")){
					final String[] tmp = info.split("#");
					if(subContent != null){
						subContent.setText(tmp[0]);
					}
					
					if(descTv != null){
						descTv.setText(tmp[1]+"分");
					}
				}else{
					if(subContent != null){
						subContent.setText(info);
					}
				}
			}
			name.setText(resultItem.getScoreName());
			time.setText(formatTime(resultItem.getPublishTime()));
			// A read flag of 0 shows the colored icon; any other value keeps the gray one.
			int isRead = resultItem.getIsRead();
			String photouri = "drawable://main_chengji_ico_gray";
			if(isRead == 0){
				photouri = "drawable://main_chengji_ico";
			}
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}

		/**
		 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and formats the result with
		 * DateUtil; empty input gives "", and text that fails to parse is returned unchanged.
		 */
		private String formatTime(String publishTime){
			if(TextUtils.isEmpty(publishTime)){
				return "";
			}
			String patter = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sFormat = new SimpleDateFormat(patter);
			Date result = null;
			try {
				result = sFormat.parse(publishTime);
				return DateUtil.getDateStr(getContext(), result.getTime());
			}catch(ParseException e){
				// unparsable time is shown as it came
			}
			return publishTime;
		}
		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Reads the cached user again for each page request. Type "0" is identified by its
			// account and every other type by its person id, with the type sent alongside.
			int page = (int) (totalCount / (double)APP_COUNT_PER_PAGE) + 1;
			JyUser jyUser = ((JyUser) EyuApplication.I
					.readObject("eyu.user"));
			String type = jyUser.getUsertype();

			Map<String, String> map = new HashMap<String, String>();
			if ("0".equals(type)) {
				map.put("userId", jyUser.getAccount());
			} else if ("2".equals(type)) {
				map.put("userId", jyUser.getPersonid());
			} else {
				map.put("userId", jyUser.getPersonid());
			}
			map.put("userType", type);
			map.put("page", page + "");
			map.put("rows", APP_COUNT_PER_PAGE + "");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.REUSLT_NOTIF;
		}

		@Override
		public List<ResultItem> loadMoreItem(String json) {
			ResultList resultList = null;
			JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
			if (jsonObject != null) {
				resultList = ResultList.paserResultList(null, jsonObject);
				List<ResultItem> resultItems = resultList.getResultItems();
				if (resultItems != null) {
					return resultItems;
				} else {
					return new ArrayList<ResultItem>();
				}
			} else {
				return new ArrayList<ResultItem>();
			}
		}

	}
}
