/*
 * Lists subscription accounts read from the local Subnumber table and opens an article screen for
 * the one tapped. onResume runs LoadTask, which queries every row newest first in the background
 * and then, on the UI thread, replaces the contents of the subnumbers list the adapter was built
 * on and notifies it, so the screen reloads each time it returns to the front. A tapped row is
 * turned into an ArticleType passed as the "articleType" extra. msgContent2Digest turns a stored
 * push message into a one-line digest used both for the rows and for that article title.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.Subnumber;
import net.cylalix.app.eyu.db.SubnumberDao;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.message.adapter.NotifyCenterAdapter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * @Description: (订阅号) The subscription accounts that pushed unlocked articles, one row per
 * account (Subnumber table), newest first. A row opens that account's pushed articles.
 */
public class SubnumberActivity extends BaseActivity {

	/**
	 * Backing list handed to SubnumberAdapter; in this class only LoadTask.onPostExecute changes
	 * it, on the UI thread, just before notifying the adapter.
	 */
	private List<Subnumber> subnumbers = new ArrayList<Subnumber>();
	private SubnumberAdapter adapter;

	/**
	 * The digest of a push message's content (a JSON array of articles): the first article's
	 * title, or "" when there is none.
	 */
	public static String msgContent2Digest(String content) {
		// The parse can give null, an empty list or a first article without a title; each check in
		// the condition guards the next one.
		List<AppTeachPush> pushs = AppTeachPushManager.paserAppTeachPushs(content);
		// Example: content holding two articles titled "A" and "B" gives "A"; a first article with
		// no title gives "".
		if (pushs != null && pushs.size() > 0 && pushs.get(0) != null && pushs.get(0).getTitle() != null) {
			return pushs.get(0).getTitle();
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_nofity_list_view);
		((TextView) findViewById(R.id.title)).setText("订阅号");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new SubnumberAdapter(this, subnumbers);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight onto subnumbers because the adapter shows that list
				// unchanged.
				Subnumber subnumber = subnumbers.get(position);
				ArticleType articleType = new ArticleType();
				articleType.setArticleTypeId(subnumber.getSubType());
				articleType.setArticleTypeName(subnumber.getSubTypeName());
				articleType.setArticleSubImage(subnumber.getPhoto());
				// The account's stored subTitle holds push content, so its digest serves as the
				// article title.
				articleType.setArticleTitle(msgContent2Digest(subnumber.getSubTitle()));
				articleType.setIsLock(true);
				Intent intent = new Intent(SubnumberActivity.this, AppTeachPushActivity.class);
				intent.putExtra("articleType", articleType);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only at creation, picks up accounts stored while another
		// screen was in front.
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Integer, List<Subnumber>> {
		@Override
		protected List<Subnumber> doInBackground(Void... params) {
			SubnumberDao subnumberDao = EyuApplication.I.getDaoSession().getSubnumberDao();
			QueryBuilder<Subnumber> qb = subnumberDao.queryBuilder();
			// Only an ordering is set, no filter, so every stored account appears, the latest
			// CreateTime first.
			qb.orderDesc(SubnumberDao.Properties.CreateTime);
			return qb.list();
		}

		@Override
		protected void onPostExecute(List<Subnumber> result) {
			// Clearing first makes a reload replace rather than append; a null result leaves the
			// list empty.
			subnumbers.clear();
			if (result != null) {
				subnumbers.addAll(result);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class SubnumberAdapter extends ArrayAdapter<Subnumber> {
		public SubnumberAdapter(Context context, List<Subnumber> list) {
			// Resource id 0 is never used because getView inflates its own row layout.
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.notify_center_list_item, null);
			}
			Subnumber item = getItem(position);
			ImageView photo = ViewHolder.get(convertView, R.id.photo);
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView content = ViewHolder.get(convertView, R.id.content);
			TextView desc = ViewHolder.get(convertView, R.id.desc);
			TextView time = ViewHolder.get(convertView, R.id.time);
			name.setText(item.getSubTypeName());
			content.setText(msgContent2Digest(item.getSubTitle()));
			// The shared row layout has a desc line this list has no use for; it is hidden on
			// every bind so recycled rows stay consistent.
			desc.setVisibility(View.GONE);
			// The time line comes from createTime, formatted by DateUtil against this context.
			time.setText(DateUtil.getDateStr(getContext(), item.getCreateTime()));
			ImageLoader.getInstance().displayImage(item.getPhoto(), photo, NotifyCenterAdapter.displayOptions());
			return convertView;
		}
	}
}
