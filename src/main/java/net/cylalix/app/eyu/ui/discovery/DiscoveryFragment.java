/*
 * Builds the discovery tab for the logged-in user. onCreateView picks one of three layouts from
 * the stored user's type. Once the activity exists, initUI wires click listeners and hides entries
 * by that type and by whether the user has a class or organization id. Every wired entry routes to
 * onClick, which starts the matching activity directly or through toNext. The JyUser field is
 * shared by these steps; getUserTpye loads it lazily and initUI reloads it.
 */
package net.cylalix.app.eyu.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;

import net.cylalix.app.eyu.answercard.PreviewActvity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;
import net.cylalix.app.eyu.ui.app.AppClassListActivity;
import net.cylalix.app.eyu.ui.app.AppTeachListActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.utils.HttpActions;

public class DiscoveryFragment extends Fragment implements View.OnClickListener {
	/**
	 * User read from the application store under "eyu.user"; it is filled on the first getUserTpye
	 * call, so onCreateView can choose a layout before initUI runs.
	 */
	JyUser mJyUser;
	TextView title;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI calls getView(), so it must run after onCreateView has returned the inflated
		// layout.
		initUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		// Types are compared by their string form; any type other than parent or student, visitors
		// included, gets the teacher layout.
		if (UserType.TEACHER.toString().equals(getUserTpye())) {
			return inflater.inflate(R.layout.discovery_teacher_fragment, null);
		} else if(UserType.PARENT.toString().equals(getUserTpye())) {
			return inflater.inflate(R.layout.discovery_parent_fragment, null);
		}else if(UserType.STUDENT.toString().equals(getUserTpye())) {
			return inflater.inflate(R.layout.discovery_student_fragment, null);
		}else {
			return inflater.inflate(R.layout.discovery_teacher_fragment, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reads the user from application storage only while the cached field is still null.
	 */
	private String getUserTpye() {
		if (mJyUser == null) {
			mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		}
		return mJyUser.getUsertype();
	}
	private void initUI() {
		Log.e("xj", getUserTpye());
		// Some layouts may lack dis_pai, so a null lookup skips the toggle; when present, its
		// visibility follows HttpActions.IS_DIANDI.
		TextView tv_dis_pai = (TextView) getView().findViewById(R.id.dis_pai);
		if (tv_dis_pai != null) {
			if (HttpActions.IS_DIANDI) {
				tv_dis_pai.setVisibility(View.VISIBLE);
			} else {
				tv_dis_pai.setVisibility(View.GONE);
			}
		}
		// Reloads the stored user, so the class and org checks below use the stored record rather
		// than the instance cached when the layout was chosen.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// 二维码
		getView().findViewById(R.id.dis_qrcode).setOnClickListener(this);
		// 通讯录
		getView().findViewById(R.id.contacts).setOnClickListener(this);
		// 群档案
		getView().findViewById(R.id.dis_group).setOnClickListener(this);
		// 微校园
		getView().findViewById(R.id.dis_campus).setOnClickListener(this);
		
		if(UserType.TEACHER.toString().equals(getUserTpye())){
			// 成绩通知|作业通知
			getView().findViewById(R.id.dis_scores_notify).setOnClickListener(this);
			// 签到
			getView().findViewById(R.id.dis_classes_notify).setOnClickListener(this);
			// A teacher without a class id keeps the listeners but has both notify entries hidden.
			if (TextUtils.isEmpty(mJyUser.getClassid())) {
				getView().findViewById(R.id.dis_scores_notify).setVisibility(View.GONE);
				getView().findViewById(R.id.dis_classes_notify).setVisibility(View.GONE);
			}
		}else if (UserType.PARENT.toString().equals(getUserTpye())) {
			// 成绩通知|作业通知
			getView().findViewById(R.id.dis_scores_notify).setOnClickListener(this);
			// 签到
			getView().findViewById(R.id.dis_classes_notify).setOnClickListener(this);
			// 智能批
			getView().findViewById(R.id.dis_pai).setOnClickListener(this);
		}
		// Visitor types get the teacher layout (see onCreateView); contacts and both notify
		// entries are hidden for them.
		if(UserType.VISITOR.toString().equals(getUserTpye()) || UserType.PVISITOR.toString().equals(getUserTpye())){
			getView().findViewById(R.id.contacts).setVisibility(View.GONE);
			getView().findViewById(R.id.dis_scores_notify).setVisibility(View.GONE);
			getView().findViewById(R.id.dis_classes_notify).setVisibility(View.GONE);
		}
		// Contacts stays visible if either id is non-empty, e.g. class "" with org "12" keeps it
		// shown.
		if((mJyUser.getClassid() == null || "".equals(mJyUser.getClassid())) && (mJyUser.getOrgid() == null || "".equals(mJyUser.getOrgid()))){
			getView().findViewById(R.id.contacts).setVisibility(View.GONE);
		}
		if(UserType.STUDENT.toString().equals(getUserTpye())){
			// 成绩
			getView().findViewById(R.id.dis_score).setOnClickListener(this);
			// 签到
			getView().findViewById(R.id.dis_class_notify).setOnClickListener(this);
			// 智能批
			getView().findViewById(R.id.dis_pai).setOnClickListener(this);
		}
		title = (TextView) getView().findViewById(R.id.title);
		title.setText("发现");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dis_group:
			Intent archivesIntent = new Intent(getActivity(), ArchivesActivity.class);
			startActivity(archivesIntent);
			break;
		case R.id.dis_campus:
			// The campus list opens with a fixed title and kind id, the two keys toNext copies.
			Bundle bundle = new Bundle();
			bundle.putString("title_name", "微校园");
			bundle.putString("kindId", "97A7038E93B319260995FFEA70932E28");
			toNext(AppTeachListActivity.class, bundle);
			break;
		case R.id.contacts:
			Intent contactsIntent = new Intent(getActivity(), ContactActivity.class);
			startActivity(contactsIntent);
			break;
		case R.id.dis_scores_notify:
			toNext(NoticeResultActivity.class, null);
			break;
		case R.id.dis_classes_notify:
			// Teachers go to class creation and parents to the class list; other types start
			// nothing.
			String userType = mJyUser.getUsertype();
			if (userType.equals(UserType.TEACHER.toString())) {
				toNext(AppClassCreateActivity.class, null);
			} else if (userType.equals(UserType.PARENT.toString())) {
				toNext(AppClassListActivity.class, null);
			}
			break;
		case R.id.dis_qrcode:
			Intent captureIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.dis_pai:
			startActivity(new Intent(getActivity(), PreviewActvity.class));
			break;
		case R.id.dis_class_notify:
			toNext(AppClassListActivity.class, null);
			break;
		case R.id.dis_score:
			toNext(NoticeResultActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Only title_name and kindId are copied from a non-null bundle into the intent, so other keys
	 * are dropped.
	 */
	private void toNext(Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null) {
			intent.putExtra("title_name", bundle.getString("title_name"));
			intent.putExtra("kindId", bundle.getString("kindId"));
		}
		startActivity(intent);
	}

}
