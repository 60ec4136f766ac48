/*
 * Shows teacher contacts in a sectioned list with an index bar and opens the tapped person's
 * profile. onCreate calls initUI, which wires the list and the empty view and runs ContactTask.
 * That task reads the cached ContactEducator off the main thread, shows it if present, and calls
 * loadNetContact when there is no cache or it is older than three hours. Both paths end in
 * setupUI, which rebuilds newContact and its section positions and hands them to the adapter and
 * the index bar; tapping the empty view reruns loadNetContact.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class TeacherActivity extends BaseActivity {
	
	private TextView title;
	private ImageButton leftBtn;
	private PinnedSectionListView sectionlistview;
	private PinnedHeaderAdapter contactAdapter;	
	private EmptyView empty_view;
	/**
	 * Reused on every setupUI call and cleared at its start, so a cached display followed by a
	 * network result does not stack rows.
	 */
	private List<Contact> newContact=new ArrayList<Contact>();
	private static TabEducatorFragment fragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.tab_contact_view);
		initUI();
	}
	
	private void initUI() {
		// The dialog is closed by setupUI or by either network callback.
		showDialog();
		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.title);
		title.setText("教师");
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the adapter because positions count the section header
				// rows too.
				Contact contactItem = (Contact) parent.getAdapter().getItem(
						position);
				String personId = contactItem.getPersonId();
				if (!TextUtils.isEmpty(personId)) {
					// 进入个人详情页面
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(TeacherActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					}else {
						User contact=new User();
						contact.setPersonId(contactItem.getPersonId());
						contact.setName(contactItem.getName());
						contact.setMobnum(contactItem.getMobnum());
						contact.setUserType(contactItem.getUserType());
						// 进入他人详情页面
						Intent intent = new Intent(TeacherActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", contact);
						startActivity(intent);
					}
				}
			}

		});

		empty_view = (EmptyView) findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadNetContact();
			}
		});

		new ContactTask().execute();
	}

	
	private class ContactTask extends AsyncTask<Void, Integer, ContactEducator>{
		@Override
		protected ContactEducator doInBackground(Void... params) {
			ContactEducator contact = (ContactEducator) EyuApplication.I
					.readObject(ContactEducator.key);
			return contact;
		}
		
		@Override
		protected void onPostExecute(ContactEducator result){
			// A cached result is shown at once even when stale; the limit of 3*60*60*1000 =
			// 10,800,000 ms only decides whether a network refresh follows.
			if (result != null) {
				setupUI(result);
			}
			// 缓存ContactEducator为3小时
			long cacheEffectTime = 3 * 60 * 60 * 1000;
			/*
			 * 缓存不存在或已过期时从网络加载。
			 */
			if (result == null
					|| !EyuApplication.I.isExistDataCache(ContactEducator.key,
							cacheEffectTime))
				loadNetContact();
		}
	}
	
	
	private void loadNetContact() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("personId", EyuPreference.I().getPersonId());
		ajaxParams.put("type", "3");
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser != null) {
			// userType is sent only when a cached user exists.
			ajaxParams.put("userType", jyUser.getUsertype());
		}
		FinalHttp ajax = new FinalHttp();
		// 1*60*1000 = 60,000 ms, one minute.
		ajax.configTimeout(1 * 60 * 1000);// 时间毫秒
		ajax.post(HttpActions.USER_CONTACTS, ajaxParams,
				new AjaxCallBack<String>() {
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						dismissdialog();
						if (!TextUtils.isEmpty(t)) {
							ContactEducator ce = ContactEducator.parseJson(t);
							
							if (ce != null) {
								setupUI(ce);
							}
						}
						// If the empty view is still visible after success, setupUI produced no
						// rows or was never called, so the retry message is shown.
						if (empty_view != null
								&& empty_view.getVisibility() == View.VISIBLE) {
							empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
						if (empty_view != null
								&& empty_view.getVisibility() == View.VISIBLE) {
							empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
						}
					}
				});
	}

	private void setupUI(ContactEducator ce) {
		dismissdialog();
		newContact.clear();
		List<Contact> principalList = ce.getmPrincipalList();
		List<Contact> teacherList = ce.getmTeacherList();
		List<Contact> ohterList = ce.getmOtherList();
		// Other staff are merged into the teacher list and sorted with the comparator, which the
		// grouping loop below relies on to keep equal zimu values adjacent.
		teacherList.addAll(ohterList);
		Collections.sort(teacherList, ContactEducator.comparator);
		List<Integer> sectionPos = new ArrayList<Integer>();
		// pre tracks the zimu of the current section. It is reset after the principals, so the
		// first teacher always starts a new section with its own header.
		Contact pre = new Contact();
		// Principals get one pseudo-contact header with zimu "#" and name "校长", followed by all
		// principals in their given order.
		if (principalList != null && principalList.size() > 0) {
			pre.setZimu("#");
			pre.setName("校长");
			newContact.add(pre);
			sectionPos.add(newContact.indexOf(pre));
			newContact.addAll(principalList);
			pre = null;
		}
		for (Contact t : teacherList) {
			// Same zimu as the current section: the contact is added once, as a plain row.
			if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
				newContact.add(t);
			} else {
				// A new section adds the contact twice; indexOf gives the first occurrence, which
				// goes into sectionPos as the header row. Example with principals P1, P2 and
				// teachers A(L), B(L), C(W): [header,P1,P2,A,A,B,C,C] with sectionPos [0,3,6].
				newContact.add(t);
				sectionPos.add(newContact.indexOf(t));
				newContact.add(t);
				pre = t;
			}
		}
		contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos,
				false);
		sectionlistview.setAdapter(contactAdapter);
		// The empty view is hidden once any row exists, header rows included.
		if (contactAdapter.getCount() > 0)
			empty_view.setVisibility(View.GONE);
		else
			empty_view.setVisibility(View.VISIBLE);
		empty_view.stopAnimation();

		// The index bar gets the same list and section positions so it can jump to each section's
		// header row.
		IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
		indexbarView.setData(sectionlistview, newContact, sectionPos);
		sectionlistview.setIndexbarView(indexbarView);
	}
}
