/*
 * Displays one score notice. It reads a ResultItem and an AppResultScore from the intent, fetches
 * the detail for the score's view id through AppResultDetailManager, then fills the header fields
 * and a list of per-subject rows. Leaving through the title button or the back key marks the score
 * as confirmed and returns it to the caller. A second path through ResultDetailManager, keyed by
 * the ResultItem's score id, builds rows either from "name#score" strings or by reflecting over
 * the subject fields of ResultDetail records. onCreate starts only the AppResultDetailManager
 * path.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResultDetail;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultSubjectList;
import net.cylalix.app.eyu.entity.ResultDetail;
import net.cylalix.app.eyu.entity.ResultDetailEntity;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppResultDetailManager;
import net.cylalix.app.eyu.manager.ResultDetailManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.ViewHolder;

public class ResultDetailActivity extends BaseActivity{
	private ImageButton leftBtn;
	private TextView title;
	
	private TextView subject;
	private TextView sendName;
	private TextView sendTime;
	private TextView cjName;
	
	private ListView listView;
	
	private ResultItem resultItem;
	private AppResultScore appResultScore;
	
	/**
	 * Keys are field names of ResultDetail and values are display names. buildResult also uses the
	 * keys as a filter: fields not listed here are never shown.
	 */
	static Map<String, String> subject_map = new HashMap<String, String>();
	
	static {
		subject_map.put("dili", "地理");
		subject_map.put("disheng", "地生");
		subject_map.put("huaxue", "化学");
		subject_map.put("kexue", "科学");
		subject_map.put("lishi", "历史");
		subject_map.put("lizong", "理综");
		subject_map.put("meishu", "美术");
		subject_map.put("pinshe", "品社");
		subject_map.put("shengwu", "生物");
		subject_map.put("shuxue", "数学");
		subject_map.put("wenzong", "文综");
		subject_map.put("wuli", "物理");
		subject_map.put("wusheng", "物生");
		subject_map.put("xinxi", "信息");
		subject_map.put("yingyu", "英语");
		subject_map.put("yinyue", "音乐");
		subject_map.put("yuwen", "语文");
		subject_map.put("zhengzhi", "政治");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.app_result_detail);
		resultItem = (ResultItem)getIntent().getSerializableExtra("resultItem");
		appResultScore = (AppResultScore) getIntent().getSerializableExtra("appResultScore");
		initTitle();
		listView = (ListView)findViewById(R.id.listview);
		loadNewResultDetail();
	}
	
	private void initTitle(){
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_result_notify);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		subject = (TextView)findViewById(R.id.subject);
		sendName = (TextView)findViewById(R.id.sendName);
		sendTime = (TextView)findViewById(R.id.sendTime);
		cjName = (TextView)findViewById(R.id.cjName);
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	
	/**
	 * Sets isconfirm to "1" on the score object and hands it back under the key "resultItem",
	 * although it is an AppResultScore. -1 is the value of Activity.RESULT_OK.
	 */
	private void finishActivity(){
		Intent intent = new Intent();
		appResultScore.setIsconfirm("1");
		intent.putExtra("resultItem", appResultScore);
		setResult(-1, intent);
		finish();
	}
	
	private void loadNewResultDetail(){
		AppResultDetailManager manager = new AppResultDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultDetail>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// The progress dialog is dismissed only when the error text is non-empty. An empty
				// or null error leaves it on screen.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(AppResultDetail result) {
				dismissdialog();
				if (result != null) {
					String code = result.getCode();
					// Only the code "000000" fills the screen. Any other code leaves the views
					// empty after the dialog closes.
					if ("000000".equals(code)) {
						setupResultDetail(result);
					}
				}
			}
		});
		manager.loadResult(appResultScore.getScoreviewid());
	}
	
	private void setupResultDetail(AppResultDetail result){
		sendName.setText(result.getTeachername());
		// The cast comes before the multiplication, so seconds are turned into milliseconds in
		// long arithmetic. For example, 1,500,000,000 s × 1000 would overflow an int.
		sendTime.setText(DateUtil.getDateStr(this, (long)result.getPublishtime()*1000));
		cjName.setText(result.getTitle());
		List<String> subjects = result.getSubject();
		StringBuffer sb = new StringBuffer("");
		// Joins the names with commas, so [a, b, c] becomes "a,b,c". A null or empty list leaves
		// the subject view unchanged.
		if(subjects != null && subjects.size() != 0){
			for (int i = 0; i < subjects.size(); i++) {
				sb.append(subjects.get(i));
				if (i != (subjects.size() - 1)) {
					sb.append(",");
				}
			}
			subject.setText(sb.toString());
		}
		List<AppResultSubjectList> appResultSubjectLists = result.getLsit();
		// When the server sends no subject list, no adapter is set and the list stays blank.
		if(appResultSubjectLists != null){
			listView.setAdapter(new MyNewResultListAdapter(getBaseContext(), appResultSubjectLists));
		}
		
	}
	
	private void loadResultDetail(){
		ResultDetailManager manager = new ResultDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ResultDetailEntity>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(ResultDetailEntity result) {
				dismissdialog();
				if (result != null) {
					buildNewResult(result);
				}
			}
		});
		manager.loadDetail(resultItem.getScoreId());
	}
	
	/**
	 * Keeps only non-empty entries, in order, so each row has some "name#score" text. The list
	 * from getName() must not be null.
	 */
	private void buildNewResult(ResultDetailEntity result){
		sendName.setText(result.getTeacherName());
		List<String> results = result.getName();
		List<String> newResult = new ArrayList<String>();
		for(int i=0;i<results.size();i++){
			String info = results.get(i);
			if(!TextUtils.isEmpty(info)){
				newResult.add(info);
			}
		}
		listView.setAdapter(new MyNewListAdapter(getBaseContext(), newResult));
	}
	
	/**
	 * Sorts the records by student name. "最高分" (highest), "最低分" (lowest) and "平均分" (average) are
	 * comparison rows. Any other name is taken as the student's record, and if there are several,
	 * the last one wins.
	 */
	private void buildResult(ResultDetailEntity result){
		sendName.setText(result.getTeacherName());
		
		ResultDetail stdResultDetail = null;
		ResultDetail maxResultDetail = null;
		ResultDetail minResultDetail = null;
		ResultDetail aveResultDetail = null;
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ResultDetail> details = result.getResultDetail();
		// A missing list is treated as empty, and the four-way check below then returns early.
		if(details == null){
			details = new ArrayList<ResultDetail>();
		}
		for (int i = 0; i < details.size(); i++) {
			ResultDetail resultDetail = details.get(i);
			String stdName = resultDetail.getStudentname();
			if("最高分".equals(stdName)){
				maxResultDetail = resultDetail;
			}else if("最低分".equals(stdName)){
				minResultDetail = resultDetail;
			}else if("平均分".equals(stdName)){
				aveResultDetail = resultDetail;
			}else{
				stdResultDetail = resultDetail;
			}
		}
		
		// All four records are required. If any is missing, no adapter is set.
		if(stdResultDetail == null || maxResultDetail == null || minResultDetail == null || aveResultDetail == null){
			return;
		}
		try{
			Class<?> resultCla = stdResultDetail.getClass();
			Field[] fs = resultCla.getDeclaredFields();
			
			Class<?> max_resultCla = maxResultDetail.getClass();
			Field[] max_fs = max_resultCla.getDeclaredFields();
			
			Class<?> min_resultCla = minResultDetail.getClass();
			min_resultCla.getDeclaredFields();
			
			Class<?> ave_resultCla = aveResultDetail.getClass();
			ave_resultCla.getDeclaredFields();
			// Walks the student record's declared fields. A row is produced only for subject
			// fields with a non-empty value.
			for (int i = 0 ; i < fs.length; i++){
		          Field f = fs[i];
		          f.setAccessible(true); //设置些属性是可以访问的
		          String name = f.getName();
		          Object val = f.get(stdResultDetail);//得到此属性的值
		          
		          if(!subject_map.containsKey(name)){
		        	  continue;
		          }
		          if(val == null || TextUtils.isEmpty(val.toString())){
		        	  continue;
		          }
		          Map<String, Object> map = new HashMap<String, Object>();
		          map.put("subjectname", subject_map.get(name));
		          map.put("score", val);
		          // Each comparison value is read through the field at the same index i in the max
		          // record's field array, applied to the max, min and average records in turn.
		          // This relies on all four records sharing one field order.
		          Field max_f = max_fs[i];
		          max_f.setAccessible(true);
		          Field min_f = max_fs[i];
		          min_f.setAccessible(true);
		          Field ave_f = max_fs[i];
		          ave_f.setAccessible(true);
		          
		          map.put("max_score", max_f.get(maxResultDetail));
		          map.put("min_score", min_f.get(minResultDetail));
		          map.put("avg_score", ave_f.get(aveResultDetail));
		          list.add(map);
		      }
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs even when an exception stopped the loop part way, so the rows built up to that
		// point are still shown.
		listView.setAdapter(new MyListAdapter(this, list));
	}
	
	/**
	 * Each map must hold non-null values for all five keys, because toString() is called on every
	 * one.
	 */
	class MyListAdapter extends ArrayAdapter<Map<String, Object>> {
		private Context mContext;
		
		public MyListAdapter(Context context, List<Map<String, Object>> list) {
			super(context, 0,list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.app_result_detail_item, null);
			}
			Map<String, Object> map = getItem(position);
			TextView subjectname = (TextView)ViewHolder.get(convertView, R.id.subjectname);
			TextView score = (TextView)ViewHolder.get(convertView, R.id.score);
			TextView max_score = (TextView)ViewHolder.get(convertView, R.id.max_score);
			TextView min_score = (TextView)ViewHolder.get(convertView, R.id.min_score);
			TextView avg_score = (TextView)ViewHolder.get(convertView, R.id.avg_score);
			
			subjectname.setText(map.get("subjectname").toString());
			score.setText(map.get("score").toString());
			max_score.setText("最高分："+map.get("max_score").toString());
			min_score.setText("最低分："+map.get("min_score").toString());
			avg_score.setText("平均分："+map.get("avg_score").toString());
			
			return convertView;
		}
	}
	
	class MyNewResultListAdapter extends ArrayAdapter<AppResultSubjectList>{
		private Context mContext;

		public MyNewResultListAdapter(Context context,List<AppResultSubjectList> list) {
			super(context, 0,list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.app_result_new_detail_item, null);
			}
			AppResultSubjectList result = getItem(position);
			ImageView iv_score = (ImageView)ViewHolder.get(convertView, R.id.imageView1);
			TextView subjectname = (TextView)ViewHolder.get(convertView, R.id.subjectname);
			TextView score = (TextView)ViewHolder.get(convertView, R.id.score);
			// The icon is loaded asynchronously into the row's ImageView. Because views are
			// reused, a recycled row receives the new URL here.
			ImageLoader.getInstance().displayImage(result.getIco(), iv_score, EyuApplication.defaultOptions());
			subjectname.setText(result.getName());
			score.setText(result.getScore());
			return convertView;
		}
	}
	
	
	class MyNewListAdapter extends ArrayAdapter<String> {
		private Context mContext;
		
		public MyNewListAdapter(Context context, List<String> list) {
			super(context, 0,list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.app_result_new_item, null);
			}
			String result = getItem(position);
			TextView subjectname = (TextView)ViewHolder.get(convertView, R.id.subjectname);
			TextView score = (TextView)ViewHolder.get(convertView, R.id.score);
			// "语文#90" splits into name "语文" and score "90". An entry without "#" leaves both text
			// views unchanged.
			if(result.contains("#")){
				String[] temp = result.split("#");
				subjectname.setText(temp[0]);
				score.setText(temp[1]);
			}
			return convertView;
		}
	}
	
}
