/*
 * onActivityCreated reads the cached user to pick the user and class ids and builds the title bar.
 * It then either shows a no-permission message or sets up the list and starts the first load.
 * Every load goes through loadWorkList: its callbacks close the progress dialog and the
 * pull-to-refresh, replace mWorkList in place when the result code is "000000", and then redraw
 * the empty view. mAdapter exists only for teacher, parent and student users, which is why the
 * event handler checks it first. Event registration lasts from onActivityCreated to onDestroyView.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.NewHomeWorkItem;
import net.cylalix.app.eyu.entity.NewHomeworkList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.NewHomeWorkManager;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.HomeWorkAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * 作业页（主界面的“作业”标签）。列出作业和课前导学（hwGuidanceList，不带作业 id 即全部），
 * 点一条打开对应的详情；教师可布置作业。老师看全部班级（"0"），家长以第一个孩子、家长和学生以
 * 第一个班级取列表，与详情页一致。布置作业、提交或确认作业后（EventBus 的 Bundle）重新取列表。
 */
public class WorkFragment extends BaseFragment {

	/** 全部班级 */
	private static final String ALL_CLASS_ID = "0";

	private ArchivesPullToRefreshAutoLoadListView mListView;
	private TextView mEmptyTv;
	private HomeWorkAdapter mAdapter;
	/**
	 * Backing list given to HomeWorkAdapter; it is cleared and refilled rather than replaced, so
	 * the adapter keeps the same reference.
	 */
	private List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();

	private String mUserType;
	/**
	 * The user's own person id, or for a parent the first child's id when one exists.
	 */
	private String mUserId;
	/**
	 * Stays "" for a parent or student with no class, and the request then goes out with an empty
	 * class id.
	 */
	private String mClassId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.work_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initTitle and isWorkUser, since both depend on mUserType.
		initParams();
		initTitle();
		mEmptyTv = (TextView) getView().findViewById(R.id.tv_empty);
		mListView = (ArchivesPullToRefreshAutoLoadListView) getView().findViewById(R.id.listView1);
		// Other user types return here before the adapter or event registration exist, so mAdapter
		// stays null.
		if (!isWorkUser()) {
			// 没有班级的用户（教育工作者、游客）没有作业
			mListView.setVisibility(View.GONE);
			mEmptyTv.setVisibility(View.VISIBLE);
			mEmptyTv.setText("暂无权限查看作业");
			return;
		}
		mAdapter = new HomeWorkAdapter(getActivity(), mWorkList, mUserType);
		// The request fetches the whole list at once, so no further page is offered.
		mAdapter.setHasMoreData(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				// Pull-to-refresh reruns the same full load without showing the progress dialog.
				loadWorkList();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows of the pull-to-refresh list give null here.
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof NewHomeWorkItem) {
					openWork((NewHomeWorkItem) item);
				}
			}
		});
		// The tab host destroys this view when another tab is shown and makes it again on return,
		// so the events are taken only while the view exists.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The dialog is shown only before this first load; the callbacks call dismissdialog after
		// every load, refreshes included.
		showDialog();
		loadWorkList();
	}

	@Override
	public void onDestroyView() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	/**
	 * Same choice of ids as the detail screens: a parent acts as the first child, parents and
	 * students use their first class, a teacher all classes.
	 */
	private void initParams() {
		// The cached login user; its usertype drives every branch below.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = user.getUsertype();
		mUserId = user.getPersonid();
		if (UserType.PARENT.toString().equals(mUserType)) {
			// If the children cannot be parsed or there are none, mUserId stays the parent's own
			// id.
			List<JyUser> childList = JyUserPaserManager.parser(user.getChilds());
			if (childList != null && !childList.isEmpty()) {
				mUserId = childList.get(0).getPersonid();
			}
		}
		// Example: a teacher gets "0" (all classes); a student whose first class has id "c1" gets
		// "c1".
		if (UserType.TEACHER.toString().equals(mUserType)) {
			mClassId = ALL_CLASS_ID;
		} else {
			List<ClassEntity> classList = ClassEntitysManager.paserClassEntities(user.getClassEntitys());
			if (classList != null && !classList.isEmpty()) {
				mClassId = classList.get(0).getClassId();
			}
		}
	}

	private boolean isWorkUser() {
		return UserType.TEACHER.toString().equals(mUserType) || UserType.PARENT.toString().equals(mUserType)
				|| UserType.STUDENT.toString().equals(mUserType);
	}

	private void initTitle() {
		ImageButton leftBtn = (ImageButton) getView().findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.GONE);
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText("作业");
		// rightBtn2 becomes the publish button for teachers and is hidden for everyone else.
		Button rightBtn = (Button) getView().findViewById(R.id.rightBtn2);
		if (UserType.TEACHER.toString().equals(mUserType)) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("布置");
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseWorkType();
				}
			});
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	/** 选择作业类型后打开布置页，顺序即 HomeworkCreateActivity 的类型值 */
	private void chooseWorkType() {
		String[] types = new String[] { "作业通知", "图片作业", "音频作业", "视频作业" };
		new AlertDialog.Builder(getActivity()).setTitle("布置作业")
				.setItems(types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), HomeworkCreateActivity.class);
						// which is the tapped index, 0 to 3; for example, tapping "图片作业" sends
						// type 1.
						intent.putExtra("type", which);
						startActivity(intent);
					}
				}).show();
	}

	/** 课前导学（fromType "1"）、作业通知（t4）和其他作业各有详情页 */
	private void openWork(NewHomeWorkItem item) {
		// The guidance check comes first, so a guidance item opens the guidance screen whatever
		// its hwType.
		if (NewHomeWorkItem.TYPE_GUIDANCE.equals(item.getFromType())) {
			WorkGuidanceDetailActivity.launch(getActivity(), item);
		} else if ("t4".equals(item.getHwType())) {
			WorkNotificationDetailActivity.launch(getActivity(), item);
		} else {
			WorkDetailActivity.launch(getActivity(), item);
		}
	}

	private void loadWorkList() {
		// A fresh manager and listener are made for each load.
		NewHomeWorkManager manager = new NewHomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				// On error mWorkList is left as it was, so the last good rows stay on screen and
				// the empty view reflects them.
				dismissdialog();
				mListView.onRefreshComplete();
				// getActivity() is null if the fragment was detached before the reply came, and
				// then the toast is skipped.
				if (getActivity() != null && !TextUtils.isEmpty(error)) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
				updateEmptyView();
			}

			@Override
			public void OnEnd(NewHomeworkList result) {
				dismissdialog();
				mListView.onRefreshComplete();
				// "000000" is the success code; any other result keeps the old rows and only
				// toasts its desc when there is one.
				if (result != null && "000000".equals(result.getResult())) {
					mWorkList.clear();
					// A success with no item list leaves mWorkList empty, so the empty view shows.
					if (result.getHomeWorkItems() != null) {
						mWorkList.addAll(result.getHomeWorkItems());
					}
					mAdapter.notifyDataSetChanged();
				} else if (getActivity() != null && result != null && !TextUtils.isEmpty(result.getDesc())) {
					Toast.makeText(getActivity(), result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				updateEmptyView();
			}
		});
		// No homework id: the whole list of this user and class.
		manager.getSingleHomework(mUserId, mClassId, "", "");
	}

	private void updateEmptyView() {
		if (mWorkList.isEmpty()) {
			mEmptyTv.setVisibility(View.VISIBLE);
			// The wording depends on the role: teachers are told they have not published anything
			// yet.
			mEmptyTv.setText(UserType.TEACHER.toString().equals(mUserType) ? "还没有布置作业" : "暂无作业");
		} else {
			mEmptyTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Bundles posted by the homework screens: "work_create_success" (published), "submitSuccess"
	 * (answer submitted or deleted, notice confirmed) reload the list; "work_delete_all" (the
	 * adapter removed the last row) shows the empty view.
	 */
	public void onEventMainThread(Bundle bundle) {
		// A null mAdapter means a user without homework access, for whom these events do nothing.
		if (bundle == null || mAdapter == null) {
			return;
		}
		// Example: a bundle with "work_create_success" = "success", or with "submitSuccess" =
		// true, reloads the list.
		if ("success".equals(bundle.getString("work_create_success")) || bundle.getBoolean("submitSuccess", false)) {
			loadWorkList();
		} else if ("success".equals(bundle.getString("work_delete_all"))) {
			// Only the empty view is updated; no reload is made.
			updateEmptyView();
		}
	}
}
