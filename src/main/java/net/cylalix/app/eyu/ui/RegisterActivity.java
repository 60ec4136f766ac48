/*
 * Collects the account, the real name and the password typed twice, checks them locally, then
 * posts the registration form. The server reply decides the outcome. Success opens the login
 * screen through toLogin. Otherwise the server's desc is shown if it has one, or else a generic
 * failure message. A progress dialog covers the request from onStart until the success or failure
 * callback dismisses it.
 */
package net.cylalix.app.eyu.ui;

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

import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 注册新账号。POST REGISTER {username, password, realname}，回复 {result, desc}，"000000" 为成功；
 * 成功后把账号和密码记入登录历史（"acc.history"），回到登录页（重新打开，填好账号密码），由用户登录。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText account;
	private EditText realname;
	private EditText password;
	private EditText aginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		account = (EditText) findViewById(R.id.account);
		realname = (EditText) findViewById(R.id.realname);
		password = (EditText) findViewById(R.id.password);
		aginPassword = (EditText) findViewById(R.id.agin_password);
		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// The back button in the title bar only closes this screen, and nothing is registered.
			finish();
			break;
		case R.id.register_btn:
			register();
			break;
		default:
			break;
		}
	}

	private void register() {
		// Account and name are trimmed, but the password is used exactly as typed, so leading or
		// trailing spaces become part of it and must also match the confirmation.
		final String acc = account.getText().toString().trim();
		String name = realname.getText().toString().trim();
		final String pwd = password.getText().toString();
		// Checks run in the order shown and stop at the first failure, so only one toast appears;
		// for example, an empty account with mismatched passwords reports only the empty account.
		if (TextUtils.isEmpty(acc)) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pwd.equals(aginPassword.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("username", acc);
		params.put("password", pwd);
		params.put("realname", name);
		FinalHttp http = new FinalHttp();
		// The request gives up after 30 * 1000 = 30000 ms, that is 30 seconds, and then ends in
		// onFailure.
		http.configTimeout(30 * 1000);
		http.post(HttpActions.REGISTER, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog("正在注册");
			}

			@Override
			public void onSuccess(String t) {
				Log.d(t);
				dismissdialog();
				// Stays null for an empty body or for text Gson cannot parse, which leads to the
				// generic failure toast below.
				BaseResponse response = null;
				if (!TextUtils.isEmpty(t)) {
					try {
						response = new Gson().fromJson(t, BaseResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				// Only the exact result code "000000" counts as success; any other code, or a null
				// result, falls through to the desc or the generic message.
				if (response != null && "000000".equals(response.getResult())) {
					Toast.makeText(RegisterActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
					// acc and pwd are the final locals captured when the button was pressed, not a
					// fresh read of the fields.
					toLogin(acc, pwd);
				} else if (response != null && !TextUtils.isEmpty(response.getDesc())) {
					Toast.makeText(RegisterActivity.this, response.getDesc(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The login screen fills the account and password from the first history entry when it is
	 * created, so it is opened again (CLEAR_TOP finishes the one below and makes a new one).
	 */
	private void toLogin(String acc, String pwd) {
		// Starts a new history when none has been stored yet under AccountHistory.key.
		AccountHistory history = (AccountHistory) EyuApplication.I.readObject(AccountHistory.key);
		if (history == null) {
			history = new AccountHistory();
		}
		history.save(acc, pwd);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
