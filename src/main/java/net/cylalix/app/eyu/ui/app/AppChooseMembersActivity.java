/*
 * Lets the user pick the recipients of a message from a list of classes, each of which expands to
 * show its members, and hands the selection back to the caller. Classes come from the "organizes"
 * extra when that extra is non-empty, and they are shown as passed. Otherwise they come from the
 * list cached under Organize.key, or from a GETORGANIZE post when the cache is empty; in both of
 * those cases teachers are removed and nothing starts chosen. Checkbox clicks write choose flags
 * into the objects in mOrganizes, and updateOrganizeChoose then recomputes each class's flag and
 * count. The confirm button returns that same list under "organizes" with RESULT_OK.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 选择发送对象：按班级列出成员，可选整个班级或其中的人。extra "organizes"（ArrayList&lt;Organize&gt;，
 * 带着当前的选择）；为空时从缓存 "eyu.organize" 或 GETORGANIZE 取班级（去掉教师，与布置作业一致）。
 * “确定”以 RESULT_OK 把同一个键 "organizes" 交回，班级的 choose 表示整班，否则看成员的 choose。
 */
public class AppChooseMembersActivity extends BaseActivity {

	private ExpandableListView mListView;
	private MembersAdapter mAdapter;
	/**
	 * The adapter reads this list on every call, and the confirm button returns it. The choose
	 * flags on its classes and members are the selection itself.
	 */
	private ArrayList<Organize> mOrganizes = new ArrayList<Organize>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_choose_members);
		initTitle();
		mListView = (ExpandableListView) findViewById(R.id.expandlist);
		mListView.setGroupIndicator(null);
		mAdapter = new MembersAdapter(this);
		mListView.setAdapter(mAdapter);
		// A non-empty extra is used as it is, so the caller's current flags are shown. Teachers
		// are not dropped again here.
		ArrayList<Organize> organizes = (ArrayList<Organize>) getIntent().getSerializableExtra("organizes");
		if (organizes != null && !organizes.isEmpty()) {
			setOrganizes(organizes, false);
		} else {
			// A null or empty extra falls back to the cache, and then to the server.
			loadOrganizes();
		}
	}

	private void initTitle() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
				// keeps its own selection.
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择发送对象");
		Button rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("organizes", mOrganizes);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Drops the teachers (usertype "1") from the class, in place, and sets its choose. With choose
	 * true every member left is chosen too and counted in organChooseNum; with false the members'
	 * choose and organChooseNum stay as they are. Also for the homework and class notice screens.
	 */
	public static void dropTeachers(Organize organize, boolean choose) {
		// Builds a new list instead of removing items while iterating, then swaps it in. Example:
		// with three members, one of usertype "1", and choose true, the class ends up with two
		// members, both chosen, and organChooseNum is 2.
		List<OrganizeMember> members = new ArrayList<OrganizeMember>();
		for (OrganizeMember member : organize.getList()) {
			if (!"1".equals(member.getUsertype())) {
				if (choose) {
					member.setChoose(true);
				}
				members.add(member);
			}
		}
		organize.setList(members);
		// The class flag is set even when choose is false, which clears any earlier whole-class
		// choice.
		organize.setChoose(choose);
		if (choose) {
			organize.setOrganChooseNum(members.size());
		}
	}

	/**
	 * Classes from the cache or the server start unchosen and without their teachers.
	 */
	private void setOrganizes(List<Organize> organizes, boolean fresh) {
		mOrganizes.clear();
		for (Organize organize : organizes) {
			// fresh is true only for data from the cache or the server. Data from the extra keeps
			// its teachers and its flags.
			if (fresh) {
				dropTeachers(organize, false);
			}
			mOrganizes.add(organize);
		}
		// Needed because the list is changed in place; the view would otherwise keep its old
		// counts.
		mAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void loadOrganizes() {
		List<Organize> cache = (List<Organize>) EyuApplication.I.readObject(Organize.key);
		if (cache != null && !cache.isEmpty()) {
			// A cache hit skips the network.
			setOrganizes(cache, true);
			return;
		}
		// The session id and token come from the user object stored under "eyu.user". The account
		// and password come from preferences.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("username", EyuPreference.I().getAccount());
		params.put("password", EyuPreference.I().getPwd());
		params.put("usessionid", user.getUsessionid());
		params.put("token", user.getToken());
		FinalHttp http = new FinalHttp();
		// The timeout is 60000 ms, which is 60 seconds.
		http.configTimeout(60000);
		http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				List<Organize> organizes = Organize.parseJSON(t);
				// An empty result still goes through setOrganizes, so the list is cleared and
				// stays empty after the toast.
				if (organizes.isEmpty()) {
					Toast.makeText(AppChooseMembersActivity.this, "没有可选的班级", Toast.LENGTH_SHORT).show();
				}
				setOrganizes(organizes, true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure no classes are loaded, so confirming returns an empty list.
				dismissdialog();
				Toast.makeText(AppChooseMembersActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A class counts as wholly chosen once every member is chosen. */
	private void updateOrganizeChoose(Organize organize) {
		// Example: a class of 3 members with 2 chosen gets count 2 and choose false; with all 3
		// chosen it gets choose true. An empty class gets 0 and false, because of the chosen > 0
		// guard.
		int chosen = 0;
		for (OrganizeMember member : organize.getList()) {
			if (member.isChoose()) {
				chosen++;
			}
		}
		organize.setOrganChooseNum(chosen);
		organize.setChoose(chosen > 0 && chosen == organize.getList().size());
	}

	/**
	 * Groups are the classes in mOrganizes and children are their members. Both are read live, so
	 * notifyDataSetChanged is enough after any flag change.
	 */
	class MembersAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		MembersAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return mOrganizes.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mOrganizes.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mOrganizes.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mOrganizes.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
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
			final Organize organize = mOrganizes.get(groupPosition);
			// A new row is inflated on every call and convertView is ignored, so each listener is
			// bound to the class for this position.
			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			icon.setImageResource(isExpanded ? R.drawable.expand_down : R.drawable.expand_right);
			name.setText(organize.getOrganizeName());
			// The figure counts members after teachers were dropped.
			num.setText("(" + organize.getList().size() + ")");
			// Not focusable, so a tap beside the box still expands the class.
			cb.setFocusable(false);
			cb.setChecked(organize.isChoose());
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the box has already toggled, so isChecked is the
					// new state, and it is copied to every member.
					boolean choose = ((CheckBox) v).isChecked();
					for (OrganizeMember member : organize.getList()) {
						member.setChoose(choose);
					}
					// Checking an empty class still leaves it unchecked, because the recount finds
					// no chosen members.
					updateOrganizeChoose(organize);
					// Redraws the header and the member rows so they show the new flags.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final Organize organize = mOrganizes.get(groupPosition);
			final OrganizeMember member = organize.getList().get(childPosition);
			convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + member.getPersonid(), headimg,
					EyuApplication.defaultOptions());
			name.setText(member.getName());
			// Since every row is freshly inflated, the visibility never has to be reset for rows
			// that do have a subject.
			if (TextUtils.isEmpty(member.getSubjectName())) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setText(member.getSubjectName());
			}
			// Not focusable, for the same reason as the group box.
			cb.setFocusable(false);
			cb.setChecked(member.isChoose());
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changing one member can flip the class flag. Checking the last unchecked
					// member makes the whole class chosen, and unchecking any member clears it.
					member.setChoose(((CheckBox) v).isChecked());
					updateOrganizeChoose(organize);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
