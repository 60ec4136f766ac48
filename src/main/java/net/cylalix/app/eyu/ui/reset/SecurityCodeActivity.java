/*
 * Drives the verification-code step of password reset for the phone number and platformCode taken
 * from the launching Intent. Pressing the code button posts a request, starts a 90-second
 * countdown that locks the button, and stores the actCode from a successful reply. Pressing next
 * sends the typed code for checking; on success it opens PasswordResetActivity with phone, actCode
 * and platformCode. An observer on the SMS inbox posts to mHandler, which stops the countdown and
 * unlocks the button. initUI must create countDownTimer before any request or inbox change, since
 * those callbacks use it without null checks.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private ImageButton leftBtn;
	private EditText securityCode;
	private Button codeBtn, nextBtn;
	private TextView phoneNum;
	private String phone;
	/**
	 * Filled only from a fetch reply whose result is "000000"; while empty, the next button
	 * refuses to validate. The server's value is forwarded to the next screen, not the typed code.
	 */
	private String actCode;
	private String platformCode;

	private TextView tip;
	private TextView smstip;
	/**
	 * Idle tip text; spanStringing below replaces it while the countdown runs and is restored in
	 * onFinish.
	 */
	SpannableString spanString;
	SpannableString spanStringing;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_code_view);
		initUI();

		// The observer is built with mHandler, so its onChange runs on that handler's thread;
		// registering with true also reports changes under child URIs of the inbox.
		smsContentObserver = new SmsContentObserver(mHandler);
		getContentResolver().registerContentObserver(
				Uri.parse(SMS_URI), true,
				smsContentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks that would touch this screen's views after it is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// Pairs with the registration in onCreate so the resolver stops calling into this
		// activity.
		getContentResolver().unregisterContentObserver(smsContentObserver);
	}

	private void initUI() {
		phone = getIntent().getStringExtra("phone");
		platformCode = getIntent().getStringExtra("platformCode");
		title = (TextView) findViewById(R.id.title);
		title.setText("填写验证码");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		securityCode = (EditText) findViewById(R.id.securityCode);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		codeBtn.setText("获取验证码");
		codeBtn.setOnClickListener(this);

		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		tip = (TextView) findViewById(R.id.tip);
		smstip = (TextView) findViewById(R.id.smstip);
		

		spanString = new SpannableString("点击获取验证码，发送验证码到你的手机");

		// The span covers characters 2 to 6 (end 7 is exclusive), which is "获取验证码".
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.green)), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanStringing = new SpannableString("我们正在发送验证码到你的手机");
		// Characters 6 to 8 (end 9 exclusive) colour "验证码".
		spanStringing.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.green)), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(spanString);
		SpannableString timeString = new SpannableString("接收短信大约需要90秒钟");
		// Characters 8 and 9 colour the "90", matching the countdown length.
		timeString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.green)), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		smstip.setText(timeString);
		
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(formatNum(phone));

		// Runs 90000 ms with a tick per 1000 ms; a tick at 45000 ms left shows "45秒再获取".
		countDownTimer = new CountDownTimer(90 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				codeBtn.setText(millisUntilFinished / 1000 + "秒再获取");
				codeBtn.setEnabled(false);
				if (tip!=null&& spanString!=null) {
					tip.setText(spanStringing);
				}
			
			}

			@Override
			public void onFinish() {
				codeBtn.setText("重新获取");
				codeBtn.setEnabled(true);
				codeBtn.setBackgroundResource(R.drawable.login_btn);
				if (tip!=null && spanString!=null) {
					tip.setText(spanString);
				}
				
			}
		};

	}

	/**
	 * Assigned in initUI, which onCreate calls before any click can reach getSecurityCode.
	 */
	private CountDownTimer countDownTimer = null;

	private void getSecurityCode() {
		FinalHttp httpSender = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("phone", phone);
		params.put("platformCode", platformCode);

		httpSender
				.post(HttpActions.QUERYPHONEACTCODE,
						params, new AjaxCallBack<String>() {

							@Override
							public void onStart() {
								// onStart locks the button and starts the countdown before the
								// reply arrives, so repeated taps cannot send overlapping
								// requests.
								codeBtn.setEnabled(false);
								countDownTimer.start();
								codeBtn.setBackgroundResource(R.drawable.gray_corner_btn);
							}

							@Override
							public void onSuccess(String t) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									String result = jsonObject
											.optString("result");
									if (!TextUtils.isEmpty(result)
											&& result.equals("000000")) {
										JSONObject phoneInfo = jsonObject
												.optJSONObject("userPhoneInfo");

										if (phoneInfo != null) {
											actCode = phoneInfo
													.optString("actCode");
										}
									}
									
									// Checked separately from result: a resultCode of "400" shows
									// the server's resultDesc whether or not actCode was stored.
									String resultCode = jsonObject
											.optString("resultCode");
									String resultDesc = jsonObject
											.optString("resultDesc");
									if (!TextUtils.isEmpty(resultCode)
											&& resultCode.equals("400")) {
										Toast.makeText(SecurityCodeActivity.this, resultDesc, Toast.LENGTH_LONG).show();
									}


								} catch (JSONException e) {
									e.printStackTrace();
									// A reply that is not valid JSON goes through onFailure, which
									// cancels the countdown and restores the button.
									onFailure(e, 0, t);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Toast.makeText(SecurityCodeActivity.this,
										"获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
								countDownTimer.cancel();
								codeBtn.setText("重新获取");
								codeBtn.setEnabled(true);
								codeBtn.setBackgroundResource(R.drawable.login_btn);
							}
						});

	}

	/**
	 * Posts the typed code with phone and platformCode; a dialog is shown while the request runs
	 * and dismissed on either outcome.
	 */
	private void securityValidate(String secCode) {
		FinalHttp httpSender = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("actCode", secCode);
		params.put("platformCode", platformCode);

		httpSender
				.post(HttpActions.CHECKPHONEACTCODE,
						params, new AjaxCallBack<String>() {

							@Override
							public void onStart() {
								showDialog();
							}

							@Override
							public void onSuccess(String t) {
								dismissdialog();
								Log.d(t);
								try {
									JSONObject jsonObject = new JSONObject(t);
									String result = jsonObject
											.optString("result");
									// Only "000000" moves on; any other result, including a
									// missing one, is treated as a wrong code.
									if (!TextUtils.isEmpty(result)
											&& result.equals("000000")) {
										
										nextPage();
										
									} else {
										Toast.makeText(SecurityCodeActivity.this,
												"验证码错误，请重新输入", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(SecurityCodeActivity.this,
											"获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								dismissdialog();
								Toast.makeText(SecurityCodeActivity.this,
										"获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
							}
						});

	}

	private void nextPage() {
		Intent intent = new Intent(SecurityCodeActivity.this,
				PasswordResetActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("actCode", actCode);
		intent.putExtra("platformCode", platformCode);
		// This screen is not finished, so going back returns to it.
		startActivity(intent);
	}

	/**
	 * Returns "" for null or empty input; otherwise expects at least 11 characters, e.g.
	 * "13812345678" becomes "+86  138 1234 5678".
	 */
	private String formatNum(String mobile) {
		String mobileformat = "";
		if (!TextUtils.isEmpty(mobile)) {
			mobileformat = "+86  " + mobile.substring(0, 3) + " "
					+ mobile.substring(3, 7) + " " + mobile.substring(7, 11);
		}
		return mobileformat;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.codeBtn:
			getSecurityCode();
			break;
		case R.id.nextBtn:
			// Checks run in order: empty input, then no code fetched yet, and only then the server
			// check.
			String secCode = securityCode.getText().toString();
			if (TextUtils.isEmpty(secCode)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(actCode)) {
					Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
				} else {
					securityValidate(secCode);
				}
			}
			break;
		}
	}

	private SmsContentObserver smsContentObserver;
	final String SMS_URI = "content://sms/inbox";

	/**
	 * Forwards each inbox change as an SMS_CHANGE message to the handler given at construction.
	 */
	private class SmsContentObserver extends ContentObserver {
		public static final int SMS_CHANGE = 1;
		private Handler handler;

		public SmsContentObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			Message msg = handler.obtainMessage();
			msg.what = SMS_CHANGE;
			if (handler != null)
				handler.sendMessage(msg);

		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A change in the SMS inbox ends the countdown and re-enables the code button
			if (msg.what == SmsContentObserver.SMS_CHANGE) {
				// Leaves the button in the same state as onFinish, allowing a new request at once.
				countDownTimer.cancel();
				codeBtn.setText("重新获取");
				codeBtn.setEnabled(true);
				codeBtn.setBackgroundResource(R.drawable.login_btn);
			}
		}
	};

}
