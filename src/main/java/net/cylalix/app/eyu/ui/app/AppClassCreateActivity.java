/*
 * Lets a teacher write a class notice and send it. The title and content can be filled from an
 * AppTemplate extra or from a template picked from the server list, and the current text can be
 * saved as a template of type "1". Recipients start as every cached class, with teachers dropped
 * and all members chosen. Tapping the recipient line opens AppChooseMembersActivity with
 * mOrganizes, and the returned list replaces it on RESULT_OK. Publishing checks for a title,
 * content and at least one chosen member, then sends one AppSende per chosen member, with the send
 * button disabled until the reply arrives.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppAddTemplateManager;
import net.cylalix.app.eyu.manager.AppCreateNoticeManager;
import net.cylalix.app.eyu.manager.AppQueryTemplateManager;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 教师发布班级通知：标题、内容（可取自模板，或由学校通知转发时带来的 extra AppTemplate），
 * 发送对象（AppChooseMembersActivity，默认为缓存 "eyu.organize" 中的全部班级），
 * 通过 AppCreateNoticeManager 发布；也可把当前内容存为模板。
 */
public class AppClassCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The request code that onActivityResult checks for before taking the chooser's list.
	 */
	private static final int SELECT_MEMBERS = 1;

	/** 模板和通知的类型：班级通知 */
	private static final String TYPE_CLASS_NOTICE = "1";

	private EditText mTitleEt;
	private EditText mContentEt;
	private TextView mMembersTv;
	private Button mSendBtn;

	/**
	 * Holds the recipient selection as choose flags on these objects. It is replaced as a whole
	 * when the chooser returns.
	 */
	private ArrayList<Organize> mOrganizes = new ArrayList<Organize>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_class_create);
		initTitle();
		mTitleEt = (EditText) findViewById(R.id.et_title);
		mContentEt = (EditText) findViewById(R.id.et_content);
		mMembersTv = (TextView) findViewById(R.id.tv_members);
		mMembersTv.setOnClickListener(this);
		findViewById(R.id.tv_template).setOnClickListener(this);
		findViewById(R.id.layout_add_template).setOnClickListener(this);

		// The extra key is the class's simple name, "AppTemplate".
		AppTemplate template = (AppTemplate) getIntent().getSerializableExtra(AppTemplate.class.getSimpleName());
		if (template != null) {
			setTemplate(template);
		}
		// Recipients are loaded whether or not a template was passed in.
		initOrganizes();
	}

	private void initTitle() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("班级通知");
		mSendBtn = (Button) findViewById(R.id.rightBtn2);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setText("发送");
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn2:
			publish();
			break;
		case R.id.tv_members:
			Intent intent = new Intent(this, AppChooseMembersActivity.class);
			// Passes the current flags so the chooser opens showing them. A non-empty list also
			// stops the chooser from loading classes itself.
			intent.putExtra("organizes", mOrganizes);
			startActivityForResult(intent, SELECT_MEMBERS);
			break;
		case R.id.tv_template:
			queryTemplates();
			break;
		case R.id.layout_add_template:
			addTemplate();
			break;
		default:
			break;
		}
	}

	private void setTemplate(AppTemplate template) {
		mTitleEt.setText(template.getTitle());
		mContentEt.setText(template.getContent());
		// Puts the cursor at the end of the content.
		mContentEt.setSelection(mContentEt.getText().length());
	}

	/** 默认发给缓存中的全部班级（去掉教师），与布置作业相同 */
	@SuppressWarnings("unchecked")
	private void initOrganizes() {
		List<Organize> cache = (List<Organize>) EyuApplication.I.readObject(Organize.key);
		// When there is no cache the list stays empty and the line shows the prompt.
		if (cache != null) {
			for (Organize organize : cache) {
				// With choose set to true, every remaining member is chosen by default.
				AppChooseMembersActivity.dropTeachers(organize, true);
				mOrganizes.add(organize);
			}
		}
		updateMembersText();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, or any other result, keeps the current selection.
		if (resultCode == RESULT_OK && requestCode == SELECT_MEMBERS && data != null) {
			ArrayList<Organize> organizes = (ArrayList<Organize>) data.getSerializableExtra("organizes");
			if (organizes != null) {
				mOrganizes = organizes;
				updateMembersText();
			}
		}
	}

	/** 整班选中的显示班级名，否则显示选中的成员名 */
	private void updateMembersText() {
		// Example: if class 1 is wholly chosen and one member of class 2 is chosen, the text is
		// class 1's name followed by that member's name, joined with a comma.
		StringBuilder sb = new StringBuilder();
		for (Organize organize : mOrganizes) {
			if (organize.isChoose()) {
				sb.append(organize.getOrganizeName()).append(",");
			} else {
				for (OrganizeMember member : organize.getList()) {
					if (member.isChoose()) {
						sb.append(member.getName()).append(",");
					}
				}
			}
		}
		if (sb.length() > 0) {
			// Cuts off the trailing comma.
			mMembersTv.setText(sb.substring(0, sb.length() - 1));
		} else {
			mMembersTv.setText("请选择发送对象");
		}
	}

	/** 每个选中的成员一个 AppSende */
	private List<AppSende> buildObjects() {
		// The whole-class flag is not consulted. A whole class yields one entry per member,
		// because choosing it sets every member. A person chosen in two classes yields two
		// entries.
		List<AppSende> objects = new ArrayList<AppSende>();
		for (Organize organize : mOrganizes) {
			for (OrganizeMember member : organize.getList()) {
				if (member.isChoose()) {
					AppSende sende = new AppSende();
					sende.setId(member.getPersonid());
					sende.setName(member.getName());
					sende.setClassid(organize.getOrganizeId());
					sende.setClassname(organize.getOrganizeName());
					objects.add(sende);
				}
			}
		}
		return objects;
	}

	private void publish() {
		String title = mTitleEt.getText().toString().trim();
		String content = mContentEt.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		List<AppSende> objects = buildObjects();
		if (objects.isEmpty()) {
			Toast.makeText(this, "请选择发送对象", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stops a second send while one is in flight; OnError and OnEnd both enable the button
		// again.
		mSendBtn.setEnabled(false);
		AppCreateNoticeManager manager = new AppCreateNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {
			@Override
			public void OnStart() {
				showDialog("正在发送");
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				mSendBtn.setEnabled(true);
				Toast.makeText(AppClassCreateActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(AppResponse result) {
				dismissdialog();
				mSendBtn.setEnabled(true);
				// Only code "000000" counts as success, and only success closes the screen, so a
				// failed send keeps the text for a retry.
				if (result != null && "000000".equals(result.getCode())) {
					Toast.makeText(AppClassCreateActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(AppClassCreateActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The recipient count is passed as a string, taken from the number of AppSende entries.
		manager.publishClassNotice(title, content, String.valueOf(objects.size()), null, objects);
	}

	private void queryTemplates() {
		AppQueryTemplateManager manager = new AppQueryTemplateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTemplate>>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				Toast.makeText(AppClassCreateActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(List<AppTemplate> result) {
				dismissdialog();
				// A null or empty list gives a toast, and no dialog is shown.
				if (result == null || result.isEmpty()) {
					Toast.makeText(AppClassCreateActivity.this, "暂无模板", Toast.LENGTH_SHORT).show();
				} else {
					showTemplates(result);
				}
			}
		});
		manager.queryTemplates(TYPE_CLASS_NOTICE);
	}

	private void showTemplates(final List<AppTemplate> templates) {
		// The dialog items are the titles in list order, so the index that was tapped maps
		// straight back to the template.
		String[] titles = new String[templates.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = templates.get(i).getTitle();
		}
		new AlertDialog.Builder(this).setTitle("选择模板").setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Overwrites both fields with the template's text.
				setTemplate(templates.get(which));
			}
		}).show();
	}

	private void addTemplate() {
		String title = mTitleEt.getText().toString().trim();
		String content = mContentEt.getText().toString().trim();
		// Both a title and content are required before saving.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请先输入标题和内容", Toast.LENGTH_SHORT).show();
			return;
		}
		AppAddTemplateManager manager = new AppAddTemplateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				Toast.makeText(AppClassCreateActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				BaseResponse response = null;
				try {
					// The reply is parsed as a BaseResponse. Malformed JSON leaves response null,
					// which shows the failure toast.
					response = new Gson().fromJson(result, BaseResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (response != null && "000000".equals(response.getResult())) {
					Toast.makeText(AppClassCreateActivity.this, "已存为模板", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppClassCreateActivity.this, "保存模板失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Saved as type "1", the same type queryTemplates asks for.
		manager.addTemplate(title, content, TYPE_CLASS_NOTICE);
	}
}
