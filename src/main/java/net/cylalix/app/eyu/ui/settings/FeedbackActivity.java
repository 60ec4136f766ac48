/*
 * Collects free-text feedback and posts it to the server. The title-bar button checks that the
 * trimmed text is not empty, then feedBack builds the request from the cached user object and
 * preferences and sends it with FinalHttp, showing a progress dialog until the callback returns. A
 * reply of exactly "1" closes the screen, while any other reply or a network failure leaves it
 * open with an error toast. A text watcher keeps a remaining-characters counter up to date.
 */
package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @ClassName: FeedbackActivity 
 * @Description: 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
	private TextView title;
	private ImageButton leftBtn;
	private Button rightBtn2;
	private EditText feed_edit;
	private TextView tip;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_feedback);
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn2=(Button) findViewById(R.id.rightBtn2);
		rightBtn2.setText(R.string.label_complete);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so "   " shows the toast and no request
				// is sent.
				if(TextUtils.isEmpty(feed_edit.getText().toString().trim())){
					Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					feedBack();
				}
			}

		});
		
		feed_edit = (EditText) findViewById(R.id.feed_edit);
		tip = (TextView) findViewById(R.id.tip);
		
		// watcher is a field initialised with the instance, so it already exists when initUI runs.
		feed_edit.addTextChangedListener(watcher);
	}
	
	/**
	 * Posts the feedback with personId from preferences, personName (the user's name, else the
	 * account), the user's mobile number as "phone", and the trimmed text.
	 */
	private void feedBack(){
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("personId", EyuPreference.I().getPersonId());
		// With no cached user, personName is sent as null and phone is left out. With a user whose
		// name is empty, the account is used instead: name "" and account "abc" sends "abc".
		String name = jyUser != null ? jyUser.getName() : null;
		if(TextUtils.isEmpty(name) && jyUser != null){
			name = jyUser.getAccount();
		}
		ajaxParams.put("personName",name);
		if(jyUser!=null){
			ajaxParams.put("phone", jyUser.getMobnum());
		}
		ajaxParams.put("question", feed_edit.getText().toString().trim());
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post(HttpActions.ASKAQUESTION, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				// Only the exact body "1" counts as accepted. An empty body or any other text
				// takes the failure branch, and the screen stays open for another try.
				if(!TextUtils.isEmpty(t)&&t.equals("1"))
				{
					Toast.makeText(FeedbackActivity.this, "已收录，感谢你的反馈", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(FeedbackActivity.this, "反馈失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The dialog is dismissed on both outcomes, matching the showDialog call in
				// onStart.
				dismissdialog();
				Toast.makeText(FeedbackActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows how many of 160 characters remain, computed from the full current text: 25
			// characters typed shows "135".
			tip.setText(String.valueOf(160 - s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
}
