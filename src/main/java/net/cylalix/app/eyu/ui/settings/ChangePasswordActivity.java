/*
 * Changes the account password. The two entered fields are checked locally, then ChangePwdManager
 * is called with the person id, the old password stored in EyuPreference, and the new one. On the
 * success result, the saved account-history entry and the stored password are both replaced with
 * the new value before the screen closes. The keyboard opens for the first field shortly after
 * creation.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ChangePwdManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

	private ImageButton leftBtn;
	private TextView title;

	private EditText pwdEt;
	private EditText pwd1Et;

	/**
	 * Kept as a field because the asynchronous success callback and changePwdSuc read it after
	 * onClick returns; each click overwrites it.
	 */
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_change_pwd);

		initTitle();

		pwdEt = (EditText) findViewById(R.id.et_pwd);
		pwd1Et = (EditText) findViewById(R.id.et_pwd1);
		
		// Opens the keyboard on the first field after a 200 ms delay.
		InputMethodUtil.showInputMethod(this, pwdEt, 200L);
	}

	

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_settings_change_pwd);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Every click that reaches this handler runs the same checks, whatever view raised it.
		// They run in this order: first field empty, second field empty, fields differ, then
		// length.
		pwd = pwdEt.getText().toString();
		String pwd1 = pwd1Et.getText().toString();
		
		if(TextUtils.isEmpty(pwd)) 
			Toast.makeText(getBaseContext(), R.string.setting_pwd_empty, Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(pwd1)) 
			Toast.makeText(getBaseContext(), R.string.setting_pwd1_empty, Toast.LENGTH_SHORT).show();
		else if(!TextUtils.equals(pwd, pwd1)) 
			Toast.makeText(getBaseContext(), R.string.setting_pwd_not_equal, Toast.LENGTH_SHORT).show();
		else {
			// The length must be 6 to 20 characters inclusive: "abc12" (5) is refused and "abc123"
			// (6) passes.
			if(pwd.length()<6||pwd.length()>20){
				ToastUtil.showToast(this, "请输入6-20位字符,可使用字母、数字或符号的组合");
			}
			else{
				ChangePwdManager manager = new ChangePwdManager();
				manager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {

					@Override
					public void OnStart() {
						showDialog();
					}

					@Override
					public void OnError(String error) {
						if(!TextUtils.isEmpty(error)){
							dismissdialog();
							Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
						}
					}

					@Override
					public void OnEnd(BaseResponse data) {
						dismissdialog();
						if (data != null) {
							if(data.getResult().equals("000000")) {
								Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed, Toast.LENGTH_SHORT)
								.show();

								// Updates the saved account history and then the stored password,
								// so the next change request sends the new password as the old
								// one.
								changePwdSuc();
								
								EyuPreference.I().setPwd(pwd);
								finish();
							}else {
								Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT)
								.show();
							}
						} else {
							Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT)
							.show();
						}
					}
				});
				// The old password sent is the one stored in EyuPreference; the user never types
				// it on this screen.
				manager.changePwd(EyuPreference.I().getPersonId(), EyuPreference.I().getPwd(), pwd);
			}
		}
	}
	
	void changePwdSuc(){
		// Reads the history cached under "acc.history", drops the current account's entry and
		// saves it again with the new password.
		AccountHistory mAccountHistory = (AccountHistory) EyuApplication.I.readObject("acc.history");
		mAccountHistory.remove(EyuPreference.I().getAccount());
		mAccountHistory.save(EyuPreference.I().getAccount(), pwd);
	}
	
	private void logOut() {
	    IMConnectorManager.getInstance().quit();
	    stopService(new Intent(ChangePasswordActivity.this,IMPushService.class));
		EyuPreference.I().putBoolean("ifhaslogin", false);
		EyuPreference.I().putLong("proCheckTime", 0);
		EyuApplication.I.delCache("eyu.organize");
		EyuApplication.I.finishAllActivity();
		Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
		startActivity(intent);

	}
	
}
