/*
 * Read-only view of which parents have confirmed a notice. It reads an AppNoticeDetail from the
 * "appNoticeDetail" extra; if the detail, its data or its objects are missing, it shows a toast
 * and finishes before any layout is set. The header shows confirmnum and sendnum straight from the
 * data. The groups are the per-class lists that have a non-null object list, all expanded at
 * start. Each header counts the entries with iscomplete equal to 1, and each child shows a
 * parent's avatar, name and status. The checkboxes in the shared row layouts are hidden.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 家长确认情况：extra "appNoticeDetail"（作业通知详情），按班级列出接收的家长和是否已确认
 * （iscomplete 为 1）。没有详情时提示并关闭。
 */
public class AppHomeworkParentActivity extends BaseActivity {

	private List<AppNoticeObjectsList> mClasses = new ArrayList<AppNoticeObjectsList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppNoticeDetail detail = (AppNoticeDetail) getIntent().getSerializableExtra("appNoticeDetail");
		if (detail == null || detail.getData() == null || detail.getData().getObjects() == null) {
			Toast.makeText(this, "暂无确认情况", Toast.LENGTH_SHORT).show();
			finish();
			// The return keeps the rest of onCreate from running on a finishing activity that has
			// no layout.
			return;
		}
		setContentView(R.layout.app_homework_parent);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("家长确认");
		TextView countTv = (TextView) findViewById(R.id.tv_count);
		// These totals are shown as the server sent them, not recomputed from the lists below.
		countTv.setText("已确认 " + detail.getData().getConfirmnum() + "/" + detail.getData().getSendnum());
		for (AppNoticeObjectsList objectsList : detail.getData().getObjects()) {
			// Classes with a null object list are skipped, so the adapter can call
			// getObject().size() without checking for null.
			if (objectsList.getObject() != null) {
				mClasses.add(objectsList);
			}
		}
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandlist);
		listView.setGroupIndicator(null);
		listView.setAdapter(new ParentAdapter(this));
		// Every group is opened after the adapter is set, so all parents are visible at once.
		for (int i = 0; i < mClasses.size(); i++) {
			listView.expandGroup(i);
		}
	}

	class ParentAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		ParentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return mClasses.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mClasses.get(groupPosition).getObject().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mClasses.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mClasses.get(groupPosition).getObject().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			AppNoticeObjectsList objectsList = mClasses.get(groupPosition);
			// Reuses the member chooser's row layouts, hiding their checkboxes.
			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			icon.setImageResource(isExpanded ? R.drawable.expand_down : R.drawable.expand_right);
			// Example: a class of 3 parents, 2 of them with iscomplete 1, shows "2/3".
			int confirmed = 0;
			for (AppNoticeObjects object : objectsList.getObject()) {
				if (object.getIscomplete() == 1) {
					confirmed++;
				}
			}
			name.setText(objectsList.getClassname());
			num.setText(confirmed + "/" + objectsList.getObject().size());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			AppNoticeObjects object = mClasses.get(groupPosition).getObject().get(childPosition);
			convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			// The avatar is fetched by appending the object's id to QUERYHEADBYID.
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + object.getId(), headimg,
					EyuApplication.defaultOptions());
			name.setText(object.getName());
			// Any value other than 1 is shown as unconfirmed.
			if (object.getIscomplete() == 1) {
				desc.setText("已确认");
				desc.setTextColor(0xff86bb71);
			} else {
				desc.setText("未确认");
				desc.setTextColor(0xffa1a1a1);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable, so tapping a parent does nothing.
			return false;
		}
	}
}
