/*
 * Pages start empty. FilterActivity returns an info line and a SerializableMap of query
 * parameters, and loadTeachPlan passes them to TeachPlanManager. setupPages turns the returned
 * plans into the shared mFragments list, which the adapter serves. showPage updates the counter
 * and triggers the page's load. mGeneration feeds getItemId, so a new choice never reuses
 * fragments from the previous one.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.SerializableMap;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.TeachPlanManager;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 同步课堂（消息类型 10 打开）：先在 FilterActivity 选学科、版本和年级册别，再按所选取教学计划
 * （TeachPlanManager），每个知识点一页 FragmentFXT（资源列表，教师可推送），翻到哪页加载哪页。
 */
public class SynClassActivity extends BaseActivity {

	/**
	 * Request code for FilterActivity; results arriving with any other code are ignored.
	 */
	private static final int REQUEST_FILTER = 1;

	private TextView mInfoTv;
	private TextView mPageTv;
	private ViewPager mViewPager;
	/**
	 * Replaced, never cleared, on each new choice; the adapter and showPage always read whichever
	 * list is current.
	 */
	private List<FragmentFXT> mFragments = new ArrayList<FragmentFXT>();
	/** Counts the page sets, so a new choice gets new fragment tags (see getItemId). */
	private int mGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_syn_class);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("同步课堂");
		Button filterBtn = (Button) findViewById(R.id.rightBtn2);
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setText("选择教材");
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SynClassActivity.this, FilterActivity.class), REQUEST_FILTER);
			}
		});
		mInfoTv = (TextView) findViewById(R.id.tv_info);
		mPageTv = (TextView) findViewById(R.id.tv_num);
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		// This only fires when the page changes, so the first page of a new set is loaded
		// separately in setupPages.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter or a result without data leaves the current pages untouched.
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
			String info = data.getStringExtra("info");
			if (!TextUtils.isEmpty(info)) {
				mInfoTv.setText(info);
			}
			// Without a map no request is made, although the info line may already have changed.
			SerializableMap map = (SerializableMap) data.getSerializableExtra("map");
			if (map != null) {
				loadTeachPlan(map);
			}
		}
	}

	private void loadTeachPlan(SerializableMap map) {
		// A fresh manager for each request; its listener brackets the call with the progress
		// dialog and builds the pages only on success.
		TeachPlanManager manager = new TeachPlanManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachPlan>>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				Toast.makeText(SynClassActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(List<TeachPlan> result) {
				dismissdialog();
				setupPages(result);
			}
		});
		manager.teachPlan(map.getMap());
	}

	/** One page for each knowledge point of each plan. */
	private void setupPages(List<TeachPlan> plans) {
		// A new list plus a bumped generation: old fragments stay in the FragmentManager, but
		// their tags no longer match any item id, so getItem supplies the new ones.
		mFragments = new ArrayList<FragmentFXT>();
		mGeneration++;
		if (plans != null) {
			for (TeachPlan plan : plans) {
				if (plan.getAppKnowledges() == null) {
					continue;
				}
				// Every page shares the whole plan and gets the index of its own knowledge point;
				// for example, a plan with 3 knowledge points gives three pages with positions 0,
				// 1 and 2.
				for (int i = 0; i < plan.getAppKnowledges().size(); i++) {
					FragmentFXT fragment = FragmentFXT.newInstance();
					Bundle args = new Bundle();
					args.putSerializable("teachPlan", plan);
					args.putInt("position", i);
					fragment.setArguments(args);
					mFragments.add(fragment);
				}
			}
		}
		// With no knowledge points the pager is emptied and showPage is never reached, so
		// mFragments.get is not called on an empty list.
		if (mFragments.isEmpty()) {
			mPageTv.setText("暂无教学计划");
			mViewPager.setAdapter(null);
			return;
		}
		mViewPager.setAdapter(new PlanPagerAdapter());
		// The first page's view exists once the pager has laid out its pages.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				// A freshly set adapter starts at item 0, so this loads the first knowledge point
				// and shows "知识点 1/N".
				showPage(mViewPager.getCurrentItem());
			}
		});
	}

	private void showPage(int position) {
		// position is zero-based; the third of 5 pages reads "知识点 3/5".
		mPageTv.setText("知识点 " + (position + 1) + "/" + mFragments.size());
		// loadFxt runs on every selection, including returns to a page that was already loaded.
		mFragments.get(position).loadFxt();
	}

	class PlanPagerAdapter extends FragmentPagerAdapter {

		PlanPagerAdapter() {
			// The fragments live in the activity's support FragmentManager, tagged by getItemId.
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public long getItemId(int position) {
			// The generation sits above the low 16 bits: generation 2, position 5 gives 2 × 65536
			// + 5 = 131077. Ids stay distinct while a set has fewer than 65536 pages.
			return ((long) mGeneration << 16) + position;
		}
	}
}
