/*
 * Builds one checkable list whose rows are group entries followed by address-book contacts, all
 * held as OrganizeMember objects. Groups come from GroupTask, and contacts come from the cached
 * ContactAll or, when none is cached, from a USER_CONTACTS request. Each source fills its own list
 * and calls updateRows, so the rows come out in the same order whichever source finishes first.
 * Tapping a row flips that member's choose flag. The confirm button returns every flagged row
 * wrapped in a ContactItem and refuses an empty choice.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.TabGroupFragment;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 选择联系人（分享给人）：我的群和常用讨论组（本地 Group 表）在前，通讯录联系人（缓存的 ContactAll，
 * 没有则按通讯录的方式请求 USER_CONTACTS）在后，可多选。“确定”以 RESULT_OK 交回 extra "list"
 * （ArrayList&lt;ContactItem&gt;），群的 zimu 为 "-1"。
 */
public class AppChooseContactActivity extends BaseActivity {

	/**
	 * Group rows, each marked with zimu "-1" so that the adapter can tell them apart from people.
	 */
	private List<OrganizeMember> mGroups = new ArrayList<OrganizeMember>();
	private List<OrganizeMember> mContacts = new ArrayList<OrganizeMember>();
	/**
	 * The concatenation of mGroups and mContacts that the list view shows; positions in the click
	 * handler index into this list.
	 */
	private List<OrganizeMember> mRows = new ArrayList<OrganizeMember>();
	private ContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_choose_contact);
		initTitle();
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ContactAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice lives on the member object itself, so it survives updateRows as long
				// as the same object stays in mGroups or mContacts.
				OrganizeMember member = mRows.get(position);
				member.setChoose(!member.isChoose());
				mAdapter.notifyDataSetChanged();
			}
		});
		new GroupTask().execute();
		// A cached ContactAll avoids the network; only when nothing is stored is USER_CONTACTS
		// requested, behind a progress dialog.
		ContactAll contacts = (ContactAll) EyuApplication.I.readObject(ContactAll.key);
		if (contacts != null) {
			setContacts(contacts);
		} else {
			loadNetContact();
		}
	}

	private void initTitle() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择联系人");
		Button rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ContactItem> list = new ArrayList<ContactItem>();
				// Walks mRows in display order, so the returned list has chosen groups before
				// chosen contacts.
				for (OrganizeMember member : mRows) {
					if (member.isChoose()) {
						ContactItem item = new ContactItem();
						item.organize = member;
						list.add(item);
					}
				}
				// With nothing chosen the screen stays open and returns no result.
				if (list.isEmpty()) {
					Toast.makeText(AppChooseContactActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("list", list);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Rebuilds the rows from both lists every time, so either source may call it first; with 2
	 * groups and 5 contacts, rows 0-1 are groups and rows 2-6 are contacts.
	 */
	private void updateRows() {
		mRows.clear();
		mRows.addAll(mGroups);
		mRows.addAll(mContacts);
		mAdapter.notifyDataSetChanged();
	}

	/** Same lists as the address book shows for the user type; each person once, not myself. */
	private void setContacts(ContactAll ce) {
		List<Contact> all = new ArrayList<Contact>();
		String userType = EyuPreference.I().getUserType();
		// Teachers and educators get principals, school teachers, parents and others; every other
		// user type gets teachers and parents only.
		if (UserType.TEACHER.toString().equals(userType) || UserType.EDUCATOR.toString().equals(userType)) {
			all.addAll(ce.getmPrincipalList());
			all.addAll(ce.getmSchoolTeacherList());
			all.addAll(ce.getmParentList());
			all.addAll(ce.getmOtherList());
		} else {
			all.addAll(ce.getTeacherList());
			all.addAll(ce.getmParentList());
		}
		Set<String> ids = new HashSet<String>();
		// Seeding the set with the user's own id keeps the user out of the list. Because add
		// returns false for a repeat, later duplicates are skipped, so a person in both the
		// principal and school teacher lists appears once, from the principal list.
		ids.add(EyuPreference.I().getPersonId());
		mContacts.clear();
		for (Contact contact : all) {
			// Contacts without a person id are dropped, since the id is what the row and its
			// avatar URL are built from.
			if (TextUtils.isEmpty(contact.getPersonId()) || !ids.add(contact.getPersonId())) {
				continue;
			}
			OrganizeMember member = new OrganizeMember();
			member.setPersonid(contact.getPersonId());
			member.setName(contact.getName());
			member.setUsertype(contact.getUserType());
			mContacts.add(member);
		}
		updateRows();
	}

	private void loadNetContact() {
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		// The request type is "2" only when the real type is the parent code "2"; every other real
		// type sends "4".
		if (UserType.PARENT.toString().equals(EyuPreference.I().getRealType())) {
			params.put("type", "2");
		} else {
			params.put("type", "4");
		}
		// The user type is sent only when a user object is cached under "eyu.user".
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null) {
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		// The request waits 60000 ms, that is one minute, before ending in onFailure.
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				ContactAll ce = ContactAll.parseJson(t);
				// When parseJson returns null, the contact rows stay as they were and no message
				// is shown.
				if (ce != null) {
					setContacts(ce);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(AppChooseContactActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** My groups and often used discussion groups, as the group list shows them. */
	private class GroupTask extends AsyncTask<Void, Integer, List<Group>> {
		@Override
		protected List<Group> doInBackground(Void... params) {
			return TabGroupFragment.shownGroups();
		}

		@Override
		protected void onPostExecute(List<Group> list) {
			mGroups.clear();
			for (Group group : list) {
				OrganizeMember member = new OrganizeMember();
				// The group id goes into the person id field, so a returned group row carries its
				// group id there.
				member.setPersonid(group.getGroupId());
				member.setName(group.getGroupName());
				// An empty user type plus zimu "-1" make this a group row; the adapter checks only
				// the zimu.
				member.setUsertype("");
				member.setZimu("-1");
				mGroups.add(member);
			}
			updateRows();
		}
	}

	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AppChooseContactActivity.this)
						.inflate(R.layout.app_choose_memember_childitem, null);
			}
			OrganizeMember member = mRows.get(position);
			// The "-1" marker is set only by GroupTask; setContacts leaves zimu unset on contact
			// rows.
			boolean isGroup = "-1".equals(member.getZimu());
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			name.setText(member.getName());
			desc.setText(isGroup ? "群组" : userTypeName(member.getUsertype()));
			// Group rows pass a null URI, so the loader shows whatever the default options give
			// for an empty URI, while person rows load their avatar by person id.
			ImageLoader.getInstance().displayImage(isGroup ? null : HttpActions.QUERYHEADBYID + member.getPersonid(),
					headimg, EyuApplication.defaultOptions());
			// The row handles the click, so the box only shows the state.
			cb.setClickable(false);
			cb.setFocusable(false);
			cb.setChecked(member.isChoose());
			return convertView;
		}

		/**
		 * Maps only the teacher, parent and student codes; educator, visitor and any other code
		 * give an empty label, so for example "3" yields "".
		 */
		private String userTypeName(String userType) {
			if (UserType.TEACHER.toString().equals(userType)) {
				return "老师";
			} else if (UserType.PARENT.toString().equals(userType)) {
				return "家长";
			} else if (UserType.STUDENT.toString().equals(userType)) {
				return "学生";
			}
			return "";
		}
	}
}
