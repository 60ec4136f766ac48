/*
 * Final step of a password reset, reached with a phone, an activation code and a platform code as
 * Intent extras. The user enters the new password twice. After local checks, modifyPwd posts it to
 * RESETPASSWORD, and only when the server answers result "000000" does login post the same phone
 * and password to LOGIN. A successful login stores the account, person id, password and a derived
 * user type in EyuPreference, records the pair in the account history and opens MainActivity. The
 * three extras are kept in fields and saved across instance-state recreation.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements OnClickListener {

	private String phone;
	private String actCode;
	private String platformCode;
	
	private ImageButton leftBtn;
	private TextView title;
	private TextView tip;	// 提示
	private TextView phoneNum;
	private EditText password1;
	private EditText password2;
	private Button nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_view);
		
		initUI();
	}
	
	private void initUI() {
		// An extra is null when the activity is launched without it; formatNum then returns an
		// empty string for the phone.
		phone = getIntent().getStringExtra("phone");
		actCode = getIntent().getStringExtra("actCode");
		platformCode = getIntent().getStringExtra("platformCode");
		
		title = (TextView) findViewById(R.id.title);
		title.setText("设置密码");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		tip = (TextView) findViewById(R.id.tip);
		SpannableString spanString = new SpannableString("设置点滴密码后，你可以用手机号+密码登录，请牢记");
		// The green span covers characters 12 to 17 (the end index is exclusive), which is
		// "手机号+密码" in this text. Changing the string means moving these indexes.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(spanString);
		
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(formatNum(phone));
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("phone", phone);
		outState.putString("actCode", actCode);
		outState.putString("platformCode", platformCode);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the values restored here replace whatever initUI read from
		// the Intent.
		phone = savedInstanceState.getString("phone");
		actCode = savedInstanceState.getString("actCode");
		platformCode = savedInstanceState.getString("platformCode");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 格式化手机号
	 * @param num
	 * @return
	 */
	private String formatNum(String num) {
		String result = "";
		if (!TextUtils.isEmpty(num)) {
			// Expects at least 11 characters and splits them 3-4-4. For example, "12345678901"
			// becomes "+86  123 4567 8901", with two spaces after the prefix. Anything past the
			// eleventh character is dropped.
			result = "+86  " + num.substring(0, 3) + " " + num.substring(3, 7) + " " + num.substring(7, 11);
		}
		return result;
	}
	
	/**
	 * 修改密码
	 */
	private void modifyPwd() {
		AjaxParams params = new AjaxParams();
		params.put("username", phone);
		params.put("newpassword", password1.getText().toString());
		params.put("actCode", actCode);
		params.put("platformCode", platformCode);
		
		FinalHttp http = new FinalHttp();
		// The progress dialog opened in onStart is closed first in both onSuccess and onFailure.
		http.post(HttpActions.RESETPASSWORD, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				Log.d(t);
				dismissdialog();
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObj = new JSONObject(t);
						
						if (jsonObj != null) {
							String result = jsonObj.optString("result");
							// Only the exact code "000000" moves on to login. Any other result
							// shows a failure toast, and an empty body shows nothing.
							if (!TextUtils.isEmpty(result) && result.equals("000000")) {
								login();
							} else {
								Toast.makeText(PasswordResetActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void login() {
		AjaxParams params = new AjaxParams();
		params.put("studentCanLogin", "true");
		params.put("username", phone);
		params.put("password", password1.getText().toString());
		params.put("platformCode", platformCode);
		
		FinalHttp http = new FinalHttp();
		// The timeout is set to 30000 before the login request is posted.
		http.configTimeout(30000);
		http.post(HttpActions.LOGIN, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
				// Before the request starts, the cached "eyu.organize" entry is deleted and
				// proCheckTime is reset to 0.
				EyuApplication.I.delCache("eyu.organize");
				EyuPreference.I().putLong("proCheckTime", 0);
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				if (!TextUtils.isEmpty(t)) {
					try {
						JyUser jyUser = JyUser.parseJSON(t);
						// JyUser.parseJSON may return null. Any non-null user whose result is
						// neither "000000" nor "000011" is reported as wrong credentials.
						if (jyUser != null && jyUser.getResult().equals("000000")) {
							//记录用户信息
							EyuPreference.I().putString(phone ,jyUser.getPersonid());
							// 以服务器的账号记录平台（MainActivity 登录时读取）
							EyuPreference.I().setAccount(jyUser.getAccount());
							// The platform code is stored under a key made from the server account
							// plus "_platformCode", for example "abc_platformCode".
							EyuPreference.I().putString(jyUser.getAccount() + "_platformCode", jyUser.getPlatformCode());
							EyuPreference.I().setPersonId(jyUser.getPersonid());
							EyuPreference.I().setPwd(password1.getText().toString());

							String userType = jyUser.getUsertype();
							String jyClassId = jyUser.getClassid();
							String orgId = jyUser.getOrgid();
							//获取和设置用户类型
							if(TextUtils.isEmpty(userType)){
								userType = UserType.VISITOR.toString();
							}else if(userType.equals(UserType.PARENT.toString())){
								if(TextUtils.isEmpty(jyClassId)){
									userType = UserType.PVISITOR.toString();
								}
							}else if(userType.equals(UserType.STUDENT.toString())){

							}else{
								userType = UserType.TEACHER.toString();
								if(TextUtils.isEmpty(orgId)){
									userType = UserType.VISITOR.toString();
								}else if(TextUtils.isEmpty(jyClassId)){
									userType = UserType.EDUCATOR.toString();
								}
							}
							EyuPreference.I().setUserType(userType);
							
							//记住我
							AccountHistory ah = (AccountHistory) EyuApplication.I.readObject("acc.history");
							// The stored history object is loaded, or a new one is created when
							// none exists, and save then records the phone and the new password.
							if (ah == null) {
								ah = new AccountHistory();
							}
							ah.save(phone, password1.getText().toString());
							
							toMain();
						} else if (jyUser != null && jyUser.getResult().equals("000011")) {
							Toast.makeText(PasswordResetActivity.this, "暂不提供学生账号登录", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PasswordResetActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}

				} else {
					dismissdialog();
					Toast.makeText(PasswordResetActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 去首页 
	 */
	private void toMain() {
		// The logged-in flag is set before MainActivity starts, and this activity itself is not
		// finished here.
		EyuPreference.I().putBoolean("ifhaslogin", true);// 登录成功
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		case R.id.nextBtn:
			// The checks run in order and stop at the first failure: empty password, fewer than 6
			// characters, empty confirmation, then mismatch. For example, "abc12" fails on length
			// before the confirmation is looked at.
			String pwd1 = password1.getText().toString();
			String pwd2 = password2.getText().toString();
			if (TextUtils.isEmpty(pwd1)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (pwd1.length() < 6) {
				Toast.makeText(this, "密码长度为6-16位", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd2)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!pwd1.equals(pwd2)) {
				Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
			} else {
				modifyPwd();
			}
			break;
		}
	}
}
