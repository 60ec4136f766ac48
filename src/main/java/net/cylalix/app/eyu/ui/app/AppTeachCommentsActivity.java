/*
 * Shows the comments on one teaching article passed in through the intent, loads them from the
 * server into a pull-to-refresh list and lets the signed-in user post a new comment. onCreate
 * reads the stored user and the AppTeachDetail, wires the views, then puts the list into
 * refreshing state; each refresh sets page to 1 and calls loadComments, whose listener fills the
 * count and rebuilds CommentsAdapter through setCommentsList. Sending a comment puts a local item
 * at the head of fulshappTeachCommentItems in OnStart, removes it again on an error or a "0"
 * result, and triggers a fresh load on "1". CommentsAdapter draws each row and overrides getMap,
 * computeUrl and loadMoreItem of its auto-load base to describe how a further page is requested
 * and parsed.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachCommentItem;
import net.cylalix.app.eyu.entity.AppTeachCommentList;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppAddCommentManager;
import net.cylalix.app.eyu.manager.AppTeachCommentsManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class AppTeachCommentsActivity extends BaseActivity implements View.OnClickListener{
	

	private PullToRefreshAutoLoadListView listView;
	private CommentsAdapter adapter;
	
	/**
	 * Page number passed to loadComments; the refresh listener resets it to 1 and nothing in this
	 * class advances it.
	 */
	private int page = 1;
	private ImageButton leftBtn;
	private TextView title;
	
	
	private TextView tv_title;
	
	
	private TextView tv_time;
	
	
	private TextView tv_count; 
	private TextView brower_count;
	int browernum;

	private EditText editText;
	private Button btnSend;
	TextView tv_empty;
	private TextView tv_more;
	
	private AppTeachDetail mAppTeachDetail;

	private JyUser jyUser;
	/**
	 * setCommentsList points both fields at the same rows list, so sending a comment inserts into
	 * and removes from the very list the adapter was built on.
	 */
	List<AppTeachCommentItem> fulshappTeachCommentItems,fulsh_before_appTeachCommentItems;
	
	/** 本地临时添加的评论 **/
	private List<AppTeachCommentItem> tempAppTeachCommentItems;
	/**
	 * Filled from the intent extra "type" and forwarded unchanged to both the comment list request
	 * and the add-comment request.
	 */
	String type = "";
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_comment);
		
		// The stored user object supplies the user type for the title and every author field of a
		// new comment.
		jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		mAppTeachDetail = (AppTeachDetail) getIntent().getSerializableExtra(
				AppTeachDetail.class.getSimpleName());
		type = getIntent().getStringExtra("type");
		// Every later setup step reads mAppTeachDetail, so without it the screen closes at once;
		// finish is overridden below to hide the keyboard first.
		if(mAppTeachDetail == null){
			finish();
		}else{
			initTitle();
			initView();
			setupView();
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
					page = 1;
					loadComments(page);
				}
			});

			// loadComments is reached only through this refresh listener, so the first page
			// arrives by putting the list into refreshing state here, 500 ms after creation.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 500);
		}
	}
	
	private void setupView(){
		if(mAppTeachDetail != null){
			tv_title.setText(mAppTeachDetail.getTitle());
			
			tv_time.setText(mAppTeachDetail.getPublicTime());
		}
	}
	
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		// The title text is set only for user types "1" and "2"; any other type keeps whatever the
		// layout defines.
		String type = jyUser.getUsertype();		
		if(type.equals("1")){			
			title.setText("评论");
		}else if(type.equals("2")){			
			title.setText("评论");
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_count = (TextView) findViewById(R.id.tv_count);
		brower_count = (TextView) findViewById(R.id.brower_count);

		listView = (PullToRefreshAutoLoadListView) findViewById(R.id.listView1);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_more = (TextView) findViewById(R.id.tv_no_more);
		editText = (EditText) findViewById(R.id.msg_edit);
		btnSend = (Button) findViewById(R.id.sendBtn);
		// Shows the article's view count followed by "次浏览" ("views").
		brower_count.setText(mAppTeachDetail.getIsView()+"次浏览");
		editText.addTextChangedListener(mTextWatcher);
		btnSend.setOnClickListener(this);
		
	}
	
	/**
	 * A new manager and listener are made on every call; the parameter shadows the page field.
	 */
	private void loadComments(int page) {

		AppTeachCommentsManager manager = new AppTeachCommentsManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppTeachCommentList >() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {

				// Only a non-empty error message stops the refresh indicator and shows the network
				// failure toast.
				if (!TextUtils.isEmpty(error)) {
					listView.onRefreshComplete();
					Toast.makeText(getBaseContext(), "网络加载失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					
				}
			}

			@Override
			public void OnEnd(AppTeachCommentList result) {
				// The empty view is attached on every finished load, so it appears whenever the
				// adapter ends up with no rows.
				listView.setEmptyView(tv_empty);				
				listView.onRefreshComplete();
				if (result != null) {					
					setCommentsList(result);
					
				}else{
					// A null result is treated as no comments: the empty text is shown and the
					// count reads 0.
					tv_empty.setVisibility(View.VISIBLE);
					tv_count.setText(getResources().getString(
							R.string.app_teach_comment_count, 0));
				}				
			}
		});		
		manager.loadComments(mAppTeachDetail.getId(),type, page,AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
	}
	
	/**
	 * Rows and total records are handled separately: rows that are present but come with records
	 * of 0 or less still get listed, while the empty text is also made visible.
	 */
	private void setCommentsList(AppTeachCommentList result) {
		List<AppTeachCommentItem> appTeachCommentItems = result.getRows();
		fulsh_before_appTeachCommentItems = appTeachCommentItems;
		fulshappTeachCommentItems = appTeachCommentItems;
		if (appTeachCommentItems == null || appTeachCommentItems.size() == 0) {
			tv_count.setText(getResources().getString(
					R.string.app_teach_comment_count, 0));
			tv_empty.setVisibility(View.VISIBLE);			
		} else {
			if(result.getRecords() <= 0){
				tv_empty.setVisibility(View.VISIBLE);
			}
			tv_count.setText(getResources().getString(
					R.string.app_teach_comment_count, result.getRecords()));
			
			try {
				// Passes the total to AppTeachDetailActivity as text, for example 12 records
				// become "12"; any exception there is printed and the list is still filled.
				AppTeachDetailActivity.setview(result.getRecords()+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setComments(appTeachCommentItems);
			
			if(result.getTotal() == 1 && appTeachCommentItems.size()<AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE){
				
			}		
		}		
	}
	
	/**
	 * Builds a fresh adapter over the given list each time instead of updating the existing one.
	 */
	private void setComments(List<AppTeachCommentItem> appTeachCommentItems) {
		adapter = new CommentsAdapter(getBaseContext(),appTeachCommentItems);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Registered only on the send button. The keyboard is hidden first, then the trimmed text is
	 * checked, so input of only spaces shows the empty-comment toast and sends nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String comment = editText.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(getBaseContext(),
					R.string.app_teach_comment_empty, Toast.LENGTH_SHORT).show();
			return ;
		}	
		final AppTeachCommentItem appTeachCommentItem = new AppTeachCommentItem();
		appTeachCommentItem.setArticleComment(comment);
		// Stored as epoch milliseconds in string form; the adapter formats it through
		// getLongCommentTime when the row is drawn.
		appTeachCommentItem.setCommentTime(System.currentTimeMillis()+""); 
		appTeachCommentItem.setSchoolName(jyUser.getOrganame());
		appTeachCommentItem.setNickName(jyUser.getName());
		appTeachCommentItem.setUserName(jyUser.getPersonid());
		
		// Blocks repeated sends; only OnError with a non-empty message or OnEnd makes the button
		// clickable again.
		btnSend.setClickable(false);
		AppAddCommentManager manager = new AppAddCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				// Creates the list when no load has produced one yet, then inserts at index 0 so
				// the pending comment is drawn first.
				if(fulshappTeachCommentItems == null){
					fulshappTeachCommentItems = new ArrayList<AppTeachCommentItem>();
				}
				fulshappTeachCommentItems.add(0, appTeachCommentItem);
				adapter = new CommentsAdapter(getBaseContext(),fulshappTeachCommentItems);
				listView.setAdapter(adapter);
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					btnSend.setClickable(true);
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					// Takes back the item at index 0, the one added in OnStart, and redraws the
					// list.
					if(fulshappTeachCommentItems.size() > 0){
						fulshappTeachCommentItems.remove(0);
						adapter = new CommentsAdapter(getBaseContext(),fulshappTeachCommentItems);
						listView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				btnSend.setClickable(true);
				// On "1" the input is cleared and a refresh reloads page 1, replacing the local
				// item with server data; on "0" the local item is removed; any other result leaves
				// the local item shown.
				if ("1".equals(result)) {
					editText.setText("");
					listView.setRefreshing();
					Toast.makeText(getBaseContext(),
							R.string.app_teach_add_comment_succeed, Toast.LENGTH_SHORT).show();
				} else if ("0".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_teach_add_comment_failed, Toast.LENGTH_SHORT).show();
					if(fulshappTeachCommentItems.size() > 0){
						fulshappTeachCommentItems.remove(0);
						adapter = new CommentsAdapter(getBaseContext(),fulshappTeachCommentItems);
						listView.setAdapter(adapter);
					}
				}
			}
		});
		// Sends the user's personid, the type, the article id, the text, the organisation name and
		// the display name.
		manager.addComments(jyUser.getPersonid(), type, mAppTeachDetail.getId(), comment, jyUser.getOrganame(),jyUser.getName());
	}
	
	/**
	 * Builds a comment whose time is already a formatted date string and appends it to the
	 * separate temporary list, which alone is then shown.
	 */
	private void setFakeComments(String comment, long commentTime){
		
		final AppTeachCommentItem appTeachCommentItem = new AppTeachCommentItem();
		appTeachCommentItem.setArticleComment(comment);
		appTeachCommentItem.setCommentTime(DateUtil.getDateStr(getBaseContext(), commentTime)); 
		appTeachCommentItem.setSchoolName(jyUser.getOrganame());
		appTeachCommentItem.setNickName(jyUser.getName());
		appTeachCommentItem.setUserName(jyUser.getPersonid());
		
		if(tempAppTeachCommentItems == null){
			tempAppTeachCommentItems = new ArrayList<AppTeachCommentItem>();
		}
		tempAppTeachCommentItems.add(appTeachCommentItem);
		setComments(tempAppTeachCommentItems);
	}
	
	
	/**
	 * temp holds the latest text from onTextChanged so afterTextChanged can check its length.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();	
			// An empty box gets the plain grey send style; any text switches to the selector
			// background with white text.
			if(temp.length()<=0){
				btnSend.setBackgroundResource(R.drawable.comment_send_norml);
				btnSend.setTextColor(Color.parseColor("#9e9d9d"));
			}else{
				btnSend.setBackgroundResource(R.drawable.comment_send_selector);
				btnSend.setTextColor(Color.parseColor("#ffffff"));
		    }
			// Pasting 520 characters shows the limit toast and keeps the first 500; setText runs
			// this watcher again, but 500 is not above the limit, so it stops there.
			if (temp.length() > 500) {
				Toast.makeText(AppTeachCommentsActivity.this,
						"你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				editText.setText(s.subSequence(0, 500));
			}
			
			}
		};
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void finish() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
		} catch (Exception e) {
			e.printStackTrace();
		} 		
		super.finish();
	}
	
	class CommentsAdapter extends AbstractAutoLoadAdapter<AppTeachCommentItem> {
		private LayoutInflater mLayoutInflater;
		
		public CommentsAdapter(Context context, List<AppTeachCommentItem> appTeachCommentItems) {
			super(context, appTeachCommentItems);
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AppTeachCommentItem appTeachCommentItem = (AppTeachCommentItem) getItem(position);
			
			// Reuses a recycled row when given one and inflates the item layout only otherwise.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.app_teach_comment_item, null);
			}
			RoundedImageView iv_user = (RoundedImageView) convertView.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);			
	
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			
			TextView tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			// The avatar URL is QUERYSMALLHEADBYID followed by the author's user name, which for a
			// local comment is the personid.
			ImageLoader.getInstance().displayImage(
					HttpActions.QUERYSMALLHEADBYID + appTeachCommentItem.getUserName(),
					iv_user, ArchivesUtil.jpgORpngOptions());
			tv_name.setText(appTeachCommentItem.getNickName());
			tv_time.setText(DateUtil.getDateStr(getBaseContext(), appTeachCommentItem.getLongCommentTime()));
			tv_school.setText(appTeachCommentItem.getSchoolName());
			tv_comment.setText(appTeachCommentItem.getArticleComment());
			Log.i("test", "tv_comment  "+appTeachCommentItem.getArticleComment());
			return convertView;
		}

		
		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Derives the next page from rows already loaded: with 20 loaded and 10 per page, 20 /
			// 10 + 1 gives page 3. The map carries no type value, unlike loadComments.
			int page = totalCount / AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + 1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", mAppTeachDetail.getId());
			map.put("page", page + "");
			map.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
			return map;
		}
				
		@Override
		public String computeUrl() {
			JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
			String type = jyUser.getUsertype();
			String url = HttpActions.TEACH_COMMENTS_LIST;
			if(type.equals("1")){
				url = HttpActions.TEACH_COMMENTS_LIST_T;
			}else if(type.equals("2")){
				url = HttpActions.TEACH_COMMENTS_LIST;
			}else{
				return HttpActions.TEACH_COMMENTS_LIST;
			}
			return url;
		}


		@Override
		public List<AppTeachCommentItem> loadMoreItem(String string) {
			AppTeachCommentList  result = AppTeachCommentsManager.parser(string);
			List<AppTeachCommentItem> resultList = null;
			if(result == null){
				resultList = new ArrayList<AppTeachCommentItem>();	
			}else{
				resultList = result.getRows();
				if(resultList == null || resultList.size() == 0){
					resultList = new ArrayList<AppTeachCommentItem>();	
				}
			}
			return resultList;
		}
	}
}
