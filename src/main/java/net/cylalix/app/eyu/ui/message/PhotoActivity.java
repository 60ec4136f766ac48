/*
 * Shows a swipeable, zoomable gallery of the type-2 messages that share the ToId and IsGroup of
 * the Message passed as the "message" extra. PhotoTask queries those rows oldest first, collects
 * their non-empty contents as image URIs and finds where the passed message sits among them.
 * setupUI then builds a pager over those URIs, opens it at that index and keeps the page counter
 * in step as the user swipes.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.subscaleview.ImageSource;
import net.cylalix.app.eyu.widget.subscaleview.SubsamplingScaleImageView;

/**
 * 查看图片界面.
 */
public class PhotoActivity extends FragmentActivity {
	private TextView pageCount;
	private ViewPager mViewPager;
	private TouchImageAdapter mAdapter;


	private TextView title;
	private ImageButton leftBtn;
	
	//消息
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_photo_view);
		initUI();
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt on short swipes.
		mViewPager.setOffscreenPageLimit(3);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("图片浏览");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		message = (Message) getIntent().getSerializableExtra("message");
		pageCount = (TextView) findViewById(R.id.pageCount);
		
		new PhotoTask().execute(message);
	}
	
	private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
		/**
		 * position is an index into the returned urls, not into the queried rows, because rows
		 * with empty content are skipped. It stays 0 if no row's content equals the passed
		 * message's content. total counts every queried row, empty ones included.
		 */
		int position = 0;
		int total = 0;
		@Override
		protected List<String> doInBackground(Message... params) {
			List<String> urls = new ArrayList<String>();
			if (params != null && params.length != 0) {
				Message message = params[0];
				
				int isGroup = message.getIsGroup();
				String toId = message.getToId();
				
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.ToId.eq(toId));
				// 2: 图片消息类型
				mQb.where(MessageDao.Properties.Type.eq(2));
				mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				
				List<Message> mList = mQb.list();
				if (mList != null && mList.size() > 0) {
					total = mList.size();
					for (int i = 0;i < total;i++) {
						Message m = mList.get(i);
						String content = m.getContent();
						if (!TextUtils.isEmpty(content)) {
							urls.add(content);
							// Matching is by content, so if two rows share the same URI the later
							// one wins. For example, rows A, empty, B with B passed give urls [A,
							// B] and position 1.
							if (content.equals(message.getContent())) {
								position = urls.size() - 1;
							}
						}
					}
				}
			}
			return urls;
		}
		
		@Override
		protected void onPostExecute(List<String> result) {
			// When no image is found, nothing is set up and the pager is left without an adapter.
			if (result != null && result.size() > 0) {
				setupUI(result,total,position);
			}
		}
	}
	
	private void setupUI(final List<String> urls,int total,int position) {
		mAdapter = new TouchImageAdapter(urls);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The counter shows a 1-based page number and the total; the third of five images
				// passes 3 and 5 to photo_size.
				pageCount.setText(getString(R.string.photo_size,
						position + 1,urls.size()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The counter is also set directly here, which covers opening at position 0, where no page
		// change fires onPageSelected.
		mViewPager.setCurrentItem(position);
		pageCount.setText(getString(R.string.photo_size, position + 1,
				urls.size()));
	}
	
	/**
	 * Each page is a new SubsamplingScaleImageView that loads the URI at its index. destroyItem
	 * removes it from the container, and the view serves as its own key, since isViewFromObject
	 * compares by identity.
	 */
	private class TouchImageAdapter extends PagerAdapter {

		private List<String> urls;
		public TouchImageAdapter(List<String> urls) {
			this.urls = urls;
		}
		@Override
		public int getCount() {
			return urls == null ? 0 : urls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			SubsamplingScaleImageView mScaleImageView = new SubsamplingScaleImageView(container.getContext());
			mScaleImageView.setImage(ImageSource.uri(urls.get(position)));
			container.addView(mScaleImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return mScaleImageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
