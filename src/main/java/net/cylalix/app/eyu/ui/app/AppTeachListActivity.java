/*
 * Shows a pull-to-refresh list of teaching articles for one category or one special topic, with a
 * banner of top articles as a header that cannot be selected. onCreate takes the id from the
 * "specialId" extra and falls back to "kindId". That choice, held in isKind, steers the banner
 * request, the first-page request in loadList and the paging parameters the adapter builds in
 * getMap. The banner and the article list are both cached per user and id through
 * EyuApplication.I, so cached data appears at once and is replaced when the network answer
 * arrives.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachItem;
import net.cylalix.app.eyu.entity.AppTeachList;
import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.entity.AppTeachTopArticleList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachListManager;
import net.cylalix.app.eyu.manager.AppTeachTopManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.views.BannerView;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * 教学空间列表
 * */
public class AppTeachListActivity extends BaseActivity {

	private JyUser jyUser;
	private ImageButton leftBtn;
	private TextView title;
	private String titleName;
	private String id;
	private View topView;
	private BannerView bannerView;

	private PullToRefreshAutoLoadListView pullToRefreshAutoListView;

	/**
	 * Defaults to category mode; it becomes false only when a non-empty "specialId" extra is
	 * present.
	 */
	private boolean isKind = true;

	/**
	 * Public and static, so code outside this activity can reach it. Each item click overwrites it
	 * with the tapped row's tv_is_view view, so it refers only to the most recently tapped row.
	 */
	public static TextView comment_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_list_activity);
		// The stored user must exist, because the title setup and every cache key below call
		// jyUser.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		titleName = getIntent().getStringExtra("title_name");
		try {
			initTitle();
			id = getIntent().getStringExtra("specialId");
			// With no "specialId", for example when AppTeachNewActivity passes only "kindId", the
			// id comes from "kindId" and isKind stays true.
			if (TextUtils.isEmpty(id)) {
				id = getIntent().getStringExtra("kindId");
			} else {
				isKind = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		topView = LayoutInflater.from(this).inflate(R.layout.app_teach_top,
				null);

		bannerView = (BannerView) topView.findViewById(R.id.banner_view);
		pullToRefreshAutoListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		ListView listView = pullToRefreshAutoListView.getRefreshableView();

		// Passing false for isSelectable means banner taps never reach the item click listener set
		// in setupView.
		listView.addHeaderView(topView, null, false);

		// In category mode the id is sent as typeId; in special mode it is sent as specialId, with
		// the other argument left empty.
		if (isKind) {
			loadAd(id, "");
		} else {
			loadAd("", id);
		}

		pullToRefreshAutoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						loadList();

					}
				});

		// loadList is reached only through the refresh listener, so the first network load depends
		// on this refresh starting 500 ms later. The cached list read below is shown before then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshAutoListView.setRefreshing();
			}
		}, 500);
		
		// This is the same key setupView writes, "eyu.app.teachlist.<personid>.<id>", so rows
		// saved on an earlier visit render immediately.
		AppTeachList mAppTeachList = (AppTeachList) EyuApplication.I
				.readObject("eyu.app.teachlist." + jyUser.getPersonid()
						+ "." + id, null);
		if (mAppTeachList != null
				&& mAppTeachList.getRows().size() > 0) {
			setupView(mAppTeachList);
		}

	}

	/**
	 * Fills the banner from cache first, then requests fresh top articles. A non-null answer
	 * overwrites both the cache and the banner, and errors are ignored. The cache key uses the id
	 * field, not the typeId or specialId arguments.
	 */
	public void loadAd(String typeId, String specialId) {

		final AppTeachTopManager manager = new AppTeachTopManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTeachTopArticle>>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String msg) {

			}

			@Override
			public void OnEnd(List<AppTeachTopArticle> fileList) {
				if (fileList != null) {

					AppTeachTopArticleList mAppTeachTopArticleList = new AppTeachTopArticleList(
							fileList);
					EyuApplication.I.saveObject(mAppTeachTopArticleList,
							"eyu.app.teachtoplist." + jyUser.getPersonid()
									+ "." + id);

					bannerView.setAdViewList(fileList);

				}

			}
		});
		
		// The cache is read after the listener is attached but before the request is sent, so the
		// cached banner shows before the network one replaces it.
		AppTeachTopArticleList mAppTeachTopArticleList = (AppTeachTopArticleList) EyuApplication.I
				.readObject("eyu.app.teachtoplist."
						+ jyUser.getPersonid() + "." + id, null);
		if (mAppTeachTopArticleList != null
				&& mAppTeachTopArticleList.getmAppTeachTopArticleList().size() > 0) {
			bannerView.setAdViewList(mAppTeachTopArticleList.getmAppTeachTopArticleList());
		}
		
		manager.findTopArticle(typeId, specialId);
	}

	/**
	 * Depends on titleName having been read from the intent first, because it becomes the title
	 * text.
	 */
	private void initTitle() {
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) this.findViewById(R.id.title);
		String type = jyUser.getUsertype();
		title.setText(titleName);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Always asks for page 1 with APP_COUNT_PER_PAGE rows. Later pages are fetched by the adapter
	 * through getMap, computeUrl and loadMoreItem.
	 */
	private void loadList() {
		final AppTeachListManager manager = new AppTeachListManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppTeachList>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String msg) {
				// The refresh indicator is completed, and a toast is shown, only when the message
				// is non-empty.
				if (!TextUtils.isEmpty(msg)) {
					pullToRefreshAutoListView.onRefreshComplete();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(AppTeachList fileList) {
				// The indicator is completed before the null check, so it stops even when no list
				// is returned.
				pullToRefreshAutoListView.onRefreshComplete();
				if (fileList != null) {
					setupView(fileList);
				}

			}
		});

		if (isKind) {
			manager.loadKind(id, 1,
					AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
		} else {
			manager.loadType(id, 1,
					AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);

		}
	}

	/**
	 * A null or empty row list changes nothing, so the current adapter and cache stay. Otherwise
	 * the cache is overwritten and a new adapter replaces the old one, so paging restarts from
	 * these rows.
	 */
	private void setupView(AppTeachList result) {
		if (result.getRows() != null && result.getRows().size() != 0) {

			EyuApplication.I.saveObject(result,
					"eyu.app.teachlist." + jyUser.getPersonid() + "." + id);

			final AppTeachListAdapter adapter = new AppTeachListAdapter(this,
					result.getRows());

			pullToRefreshAutoListView.setAdapter(adapter);

			pullToRefreshAutoListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							comment_count = (TextView) view
									.findViewById(R.id.tv_is_view);

							// With a header present, parent.getAdapter() is the header-wrapping
							// adapter, whose getItem already shifts the position past the banner
							// row.
							AppTeachItem appTeachItem = (AppTeachItem) (((Adapter) parent
									.getAdapter()).getItem(position));
							Intent intent = new Intent(AppTeachListActivity.this,
									AppTeachDetailActivity.class);
							// The detail screen receives the article id and its small image URL.
							intent.putExtra("id", appTeachItem.getId());
							intent.putExtra("img", appTeachItem.getSmallImage());
							AppTeachListActivity.this.startActivity(intent);
						}
					});

		}

	}
	
	/**
	 * Renders article rows and supplies AbstractAutoLoadAdapter with what it needs to load further
	 * pages: request parameters (getMap), the endpoint (computeUrl) and the parser (loadMoreItem).
	 */
	class AppTeachListAdapter extends AbstractAutoLoadAdapter<AppTeachItem> {
		private LayoutInflater mInflater;

		public AppTeachListAdapter(Context context,
				List<AppTeachItem> dataList) {
			super(context, dataList);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			AppTeachItem appTeachItem = (AppTeachItem) getItem(position);
			// Recycled rows are reused, but every child view is looked up again on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.app_teach_list_item, null);
			}
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_image);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView tv_digest = (TextView) convertView
					.findViewById(R.id.tv_summary);
			TextView tv_digest2 = (TextView) convertView
					.findViewById(R.id.tv_summary2);
			
			TextView tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			TextView tv_z = (TextView) convertView.findViewById(R.id.tv_raise);
			TextView tv_c = (TextView) convertView
					.findViewById(R.id.tv_comments);
			TextView tv_v = (TextView) convertView.findViewById(R.id.tv_is_view);
			tv_name.setText(appTeachItem.getTitle());
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				// publicTime must match "yyyy-MM-dd HH:mm:ss" and is shown as month, day, hour and
				// minute. When parsing fails, tv_date keeps whatever text a recycled row last
				// held.
				Date date = simpleDateFormat.parse(appTeachItem.getPublicTime());
				SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
				tv_date.setText(df.format(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_z.setText("赞 "+appTeachItem.getIsGood());
			tv_c.setText(appTeachItem.getCommentSum()+"");
			int views = appTeachItem.getIsView();
			String views2 = views+"";
			// This view shows the comment sum only when it is above zero. Otherwise it is
			// INVISIBLE, so the row layout keeps its space.
			if (appTeachItem.getCommentSum() > 0) {
				tv_v.setText(appTeachItem.getCommentSum()+"");
				tv_v.setVisibility(View.VISIBLE);
			}else{
				tv_v.setVisibility(View.INVISIBLE);
			}
			// A 30-character digest shows characters 0–24 plus "..." in tv_digest and characters
			// 15–29 in tv_digest2; a digest of 15 characters or fewer leaves tv_digest2 empty.
			String digest = appTeachItem.getDigest();
			Log.i("test", digest+"            String  "+digest.length());
			if (digest.length()>25) {
				tv_digest.setText(digest.substring(0, 25)+"...");
			}else {
				tv_digest.setText(digest);
			}
			if (digest.length()>15) {
				tv_digest2.setText(digest.substring(15));
			}else {
				tv_digest2.setText("");
			}
			// Uses the shared displayOptions, so the default drawable appears while loading and on
			// failure.
			ImageLoader.getInstance().displayImage(appTeachItem.getSmallImage(), iv,
					displayOptions());
			return convertView;
		}

		/**
		 * Treats now as the number of items already loaded. With 10 per page and 20 items loaded,
		 * page = 20 / 10 + 1 = 3. Grades are always sent; subjects are sent only when usertype is
		 * "1".
		 */
		@Override
		protected Map<String, String> getMap(int now) {
			JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			String gradeJson = jyUser.getGradeList();
			String subjectJson = jyUser.getSubjectList();
			Gson gson = new Gson();
			Type type1 = new TypeToken<List<String>>() {
			}.getType();
			// gradeList is parsed as a JSON array of strings, and subjectList as a JSON array of
			// SubjectBean objects.
			List<String> mGradeList = gson.fromJson(gradeJson, type1);
			Type type2 = new TypeToken<List<SubjectBean>>() {
			}.getType();
			List<SubjectBean> mMeSubjectList = gson.fromJson(subjectJson, type2);
			int page = now / APP_COUNT_PER_PAGE + 1;
			Map<String, String> map = new HashMap<String, String>();
			if (isKind) {
				map.put("typeId", id);
				map.put("page", page + "");
				map.put("rows", APP_COUNT_PER_PAGE + "");
			} else {
				map.put("specialId", id);
				map.put("page", page + "");
				map.put("rows", APP_COUNT_PER_PAGE + "");

			}
			map.put("grade", getGradeList(mGradeList));
			String type = jyUser.getUsertype();
			if (type.equals("1")) {
				map.put("subject", getSubjectList(mMeSubjectList));
			} else if (type.equals("2")) {
			}
			return map;
		}

		/**
		 * Joins subject ids with commas and no trailing comma; an empty list gives an empty
		 * string.
		 */
		private String getSubjectList(List<SubjectBean> mMeSubjectList) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mMeSubjectList.size(); i++) {
				sb.append(mMeSubjectList.get(i).getSubjectId());
				if (i != mMeSubjectList.size() - 1) {
					sb.append(",");
				}
			}
			return sb.toString();
		}

		/**
		 * Joins grades the same way, for example ["3","4"] becomes "3,4".
		 */
		private String getGradeList(List<String> mGradeList) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mGradeList.size(); i++) {
				sb.append(mGradeList.get(i));
				if (i != mGradeList.size() - 1) {
					sb.append(",");
				}
			}
			return sb.toString();
		}

		@Override
		public String computeUrl() {
			JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			String type = jyUser.getUsertype();
			String URL = HttpActions.TEACH_LIST_T;
			if (type.equals("1")) {
				URL = HttpActions.TEACH_LIST_T;
			} else if (type.equals("2")) {
				URL = HttpActions.TEACH_LIST;
			} else
				URL = HttpActions.TEACH_LIST;
			return URL;
		}

		/**
		 * Never returns null: an unparsable result or missing rows yields an empty list.
		 */
		@Override
		public List<AppTeachItem> loadMoreItem(String result) {
			AppTeachList appTeachList = AppTeachListManager.paser(result);
			List<AppTeachItem> items;
			if (appTeachList == null) {
				items = new ArrayList<AppTeachItem>();

			} else {
				items = appTeachList.getRows();
				if (null == items) {
					items = new ArrayList<AppTeachItem>();
				}
			}

			return items;
		}
	}
	
	/**
	 * Builds options that cache images in memory and on disk, honour EXIF orientation and clear
	 * the view before loading. One default drawable covers loading, empty URI and failure. RGB_565
	 * stores 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.icon_collection_default);
		builder.showImageForEmptyUri(R.drawable.icon_collection_default);
		builder.showImageOnFail(R.drawable.icon_collection_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		return options;
	}

}
