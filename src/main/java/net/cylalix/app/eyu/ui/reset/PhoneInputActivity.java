/*
 * First screen of the SMS code flow. The user enters a phone number, which is checked for
 * emptiness and then for format by StringFunction.isPhoneValid. accValidate then posts it to
 * ACCVALIDATE. Only a response whose result is "301002" leads on, through nextPage, to
 * SecurityCodeActivity, carrying the phone and the platform code from the response. Every other
 * outcome shows a toast and stays on this screen.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInputActivity extends BaseActivity implements OnClickListener {

	private ImageButton leftBtn;
	private TextView title;
	private EditText phoneNum;
	private Button nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_input_view);
		
		initUI();
	}
	
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("短信验证码登录");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		phoneNum = (EditText) findViewById(R.id.phoneNum);
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
	}
	
	/**
	 * 验证手机号
	 * @param phone
	 */
	private void accValidate(final String phone) {
		AjaxParams params = new AjaxParams();
		params.put("username", phone);
		// accountType is sent as the fixed string "1" together with the phone as username.
		params.put("accountType", "1");
		
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.ACCVALIDATE, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				Log.d(t);
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObj = new JSONObject(t);
						
						if (jsonObj != null) {
							String result = jsonObj.optString("result");
							// Any other code, including an empty one, is shown as "account does
							// not exist". Parse errors, empty bodies and network failures all
							// share the retry message.
							if (!TextUtils.isEmpty(result) && result.equals("301002")) {
								// platformCode is read with optString, so a missing field passes
								// an empty string on to the next screen.
								nextPage(phone, jsonObj.optString("platformCode"));
							} else {
								Toast.makeText(PhoneInputActivity.this, "手机账号不存在", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 跳转页面
	 * @param phone
	 * @param platformCode
	 */
	private void nextPage(String phone, String platformCode) {
		Intent intent = new Intent(PhoneInputActivity.this, SecurityCodeActivity.class);
		// The phone extra is read from the input field at the time of the call rather than from
		// the phone argument.
		intent.putExtra("phone", phoneNum.getText().toString());
		intent.putExtra("platformCode", platformCode);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		case R.id.nextBtn:
			// The raw field text is used as typed, without trimming, for both the empty check and
			// isPhoneValid.
			String phone = phoneNum.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(PhoneInputActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!StringFunction.isPhoneValid(phone)) {
				Toast.makeText(PhoneInputActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			} else {
				accValidate(phone);
			}
			break;
		}
	}
}
