/*
 * Loads the school feed page by page into one growing list. onCreate shows a dialog and asks for
 * the first page; each later page is requested by the list view's load-more callback.
 * loadSchoolShow sends the current page number with the user's org, area and platform codes. It
 * appends the result to mArchivesShows, the list the adapter also holds. page advances after every
 * response that reaches OnEnd, even an empty one. Whether more pages follow is decided by
 * comparing the page just loaded with the total page count in the response.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesSchoolShowManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 校园秀: the posts of the user's whole school, 20 a page, the next page loaded when the list
 * is scrolled to its end.
 */
public class ArchivesSchoolShowActivity extends BaseActivity {

	private static final int PAGE_SIZE = 20;
	private ArchivesAutoListView listView;
	private Archives_NewAdapter mAdapter;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is
	 * enough to show the new rows.
	 */
	private List<ArchivesShow> mArchivesShows = new ArrayList<ArchivesShow>();
	private JyUser jyUser;
	/** The next page to ask for, from 1. */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_school_show);
		// loadSchoolShow calls this user's getters directly, so a stored user is required before
		// the screen opens.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		((TextView) findViewById(R.id.title)).setText("校园秀");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ArchivesAutoListView) findViewById(R.id.listview);
		mAdapter = new Archives_NewAdapter(this, mArchivesShows, "v", null);
		listView.setAdapter(mAdapter);
		listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int count) {
				// count is not used; the page to fetch always comes from the page field.
				loadSchoolShow();
			}
		});
		// The dialog covers only the first load. Later loads use the list's own loading view,
		// which both callbacks hide.
		showDialog();
		loadSchoolShow();
	}

	private void loadSchoolShow() {
		ArchivesSchoolShowManager manager = new ArchivesSchoolShowManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnEnd(ArchivesShowList result) {
				dismissdialog();
				listView.hideLoadingView();
				ArchivesShowMap map = result == null ? null : result.getShowMap();
				List<ArchivesShow> shows = map == null ? null : map.getDatas();
				if (shows != null) {
					mArchivesShows.addAll(shows);
				}
				// Example: with page 1 just loaded and getTotalPage() 3, more data is flagged;
				// after page 3 it is not. A null map stops further loading.
				mAdapter.setHasMoreData(map != null && page < map.getTotalPage());
				// Advanced even when shows is null, so the next load asks for the following page
				// instead of repeating this one.
				page++;
				mAdapter.notifyDataSetChanged();
				// The toast appears only when nothing at all has been loaded, not when a later
				// page comes back empty.
				if (mArchivesShows.isEmpty()) {
					ToastUtil.showToast(ArchivesSchoolShowActivity.this, "暂无内容");
				}
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				listView.hideLoadingView();
				// page is not advanced here, so the next load-more asks for the same page again.
				ToastUtil.showToast(ArchivesSchoolShowActivity.this, TextUtils.isEmpty(error) ? "加载失败" : error);
			}
		});
		// Two blank filter arguments are sent, and the page size is fixed at 20.
		manager.schoolShow(jyUser.getOrgid(), "", "", jyUser.getAreaCode(), jyUser.getPlatformCode(), page, PAGE_SIZE);
	}
}
