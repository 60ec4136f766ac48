/*
 * Second step of binding a phone number. It shows the number carried in the incoming PhoneActCode
 * and checks the code the user types against the activation code held in that object; on a match
 * it asks BindManager to bind the number. A 90-second countdown locks the resend button: it starts
 * once in onCreate and restarts after each resend reply. getCode replaces phoneActCode only when
 * the server returns the success result, so later checks compare against the newest code. The
 * activity adds itself to EduTools.bindActivitys so the cancel button can finish every screen of
 * the binding flow at once.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BindManager;
import net.cylalix.app.eyu.manager.QueryPhoneActCodeManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;

public class BindStep2Activity extends BaseActivity implements OnClickListener {

	private Button leftBtn;
	private TextView title;
	private TextView tv_tips;
	private TextView tv_phone;
	private EditText et_code;
	private Button btn_code;

	/**
	 * Read from the launching intent, keyed by the class's simple name, and used by setUI,
	 * bindPhone and getCode. It must be non-null and carry user phone info, or those calls fail.
	 */
	private PhoneActCode phoneActCode;

	/**
	 * At most one timer runs at a time: getCode cancels the previous one before creating another,
	 * and onDestroy cancels it so ticks stop changing the button once the activity is gone.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else so the cancel handler, here or in another activity of
		// the flow, can reach this screen.
		EduTools.bindActivitys.add(this);
		setContentView(R.layout.settings_bind_phone_step2);
		
		phoneActCode = (PhoneActCode) getIntent().getSerializableExtra(PhoneActCode.class.getSimpleName());
		
		initTitle();
		initUI();
		setUI();
		
		// Runs for 90 000 ms and ticks every 1000 ms. With 89 500 ms left, integer division shows
		// "89s再获取". The button is made unclickable on each tick, and onFinish makes it clickable
		// again.
		timer = new CountDownTimer(90 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText(millisUntilFinished / 1000 + "s再获取");
                btn_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                btn_code.setClickable(true);
                btn_code.setText("重新获取");
            }
        }.start();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("获取验证码");
		leftBtn = (Button) findViewById(R.id.leftBtn2);
		leftBtn.setText("取消");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes each registered activity of the binding flow, this one included since
				// onCreate added it; the list itself is not cleared here.
				if(EduTools.bindActivitys!=null){
					for(int i=0;i<EduTools.bindActivitys.size();i++){
						Activity activity = EduTools.bindActivitys.get(i);
						if(activity!=null){
							activity.finish();
						}
					}
				}
			}

		});

	}

	private void initUI() {
		tv_tips = (TextView) findViewById(R.id.tv_code_tips);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		
	}

	private void setUI() {
		// The code label is wrapped in a font tag and inserted into the tips string, and
		// Html.fromHtml turns that markup into coloured text.
		tv_tips.setText(Html.fromHtml(getString(R.string.settings_phone_tips,"<font color='#4cb147'>"+getString(R.string.settings_phone_code)+"</font>")));
		
		// The "+86" prefix is only for display; requests send the bare number.
		tv_phone.setText("+86"+phoneActCode.getUserPhoneInfo().getPhone());
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id, and ids other than these two are ignored.
		switch (v.getId()) {
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_validate:
			bindPhone();
			break;
		}
		
	}

	private void bindPhone() {
		final String code = et_code.getText().toString();
		// Three outcomes follow. Empty input shows a prompt. A match with the activation code in
		// phoneActCode triggers the server bind. A mismatch only shows an error and sends no
		// request.
		if(TextUtils.isEmpty(code)) 
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_inputcode_please, Toast.LENGTH_SHORT)
					.show();
		else if(code.equals(phoneActCode.getUserPhoneInfo().getActCode())) {
			BindManager manager = new BindManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					// The progress dialog is dismissed and the message shown only when the error
					// text is non-empty.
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
						// On the success result, the cached user under "eyu.user" gets the new
						// mobile number and is saved back, so later reads of that cache see the
						// bound number. It is saved before BindedPhoneActivity opens, and this
						// screen then finishes.
						if(data.getResult().equals("000000")) {
							JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
							user.setMobnum(phoneActCode.getUserPhoneInfo().getPhone());
							EyuApplication.I.saveObject(user, "eyu.user");
							Intent it = new Intent(BindStep2Activity.this,BindedPhoneActivity.class);
							it.putExtra("phone", phoneActCode.getUserPhoneInfo().getPhone());
							startActivity(it);
							finish();
						}else {
							// Any other result shows the server's description text.
							Toast.makeText(getBaseContext(), data.getDesc(), Toast.LENGTH_SHORT)
							.show();
						}
					} else {
						Toast.makeText(getBaseContext(), R.string.setting_bind_phone_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Sends the bare number with the typed code; the callbacks above run once the request
			// reports back.
			manager.bind(phoneActCode.getUserPhoneInfo().getPhone(), code);
		}else {
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_code_error, Toast.LENGTH_SHORT)
			.show();
		}
		
	}

	/**
	 * Requests a fresh code for the number already held in phoneActCode.
	 */
	private void getCode() {
		QueryPhoneActCodeManager manager = new QueryPhoneActCodeManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<PhoneActCode>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if(!TextUtils.isEmpty(error)){
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(PhoneActCode data) {
				dismissdialog();
				if (data != null) {
					// A reply without the success result still restarts the countdown below, but
					// keeps the old phoneActCode, so the earlier activation code stays the one
					// checked.
					if ("000000".equals(data.getResult())) {
						phoneActCode = data;
					}
					// Cancelling first stops two timers from writing to the button at the same
					// time.
					if (timer != null) {
						timer.cancel();
					}
					timer = new CountDownTimer(90 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            btn_code.setText(millisUntilFinished / 1000 + "s再获取");
                            btn_code.setClickable(false);

                        }

                        @Override
                        public void onFinish() {
                            btn_code.setClickable(true);
                            btn_code.setText("重新获取");
                        }
					};
					timer.start();
				} else {
					// A null reply leaves the current timer and phoneActCode untouched.
					Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		manager.getPhoneActCode(phoneActCode.getUserPhoneInfo().getPhone());
	}
	
}
