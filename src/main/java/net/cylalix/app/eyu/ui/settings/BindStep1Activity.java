/*
 * Collects a new phone number for binding and asks the server for an activation code. It joins
 * EduTools.bindActivitys so the cancel button can finish every screen in that list together. A
 * click checks the number in order: empty, bad format, then equal to the already-bound number from
 * the Intent's "phone" extra. Only a number passing all three is sent through
 * QueryPhoneActCodeManager. A reply with result "000000" opens BindStep2Activity with the
 * PhoneActCode and finishes this screen; any other reply shows the server's description.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.QueryPhoneActCodeManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.StringFunction;

public class BindStep1Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private Button leftBtn;
	private EditText et_phone;
	private String orgPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EduTools.bindActivitys.add(this);

		// May be null when the launcher passes no "phone" extra; then the same-number check is
		// skipped.
		orgPhone = getIntent().getStringExtra("phone");
		setContentView(R.layout.settings_bind_phone_step1);

		initTitle();

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.requestFocus();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		leftBtn = (Button) findViewById(R.id.leftBtn2);
		leftBtn.setText("取消");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes each listed activity, this one included, without removing entries from
				// the list.
				if (EduTools.bindActivitys!=null) {
					for(int i=0;i<EduTools.bindActivitys.size();i++){
						Activity activity = EduTools.bindActivitys.get(i);
						
						if (activity!=null) {
							activity.finish();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View backgroundView) {
		// No view id is checked, so any click delivered to this listener starts validation.
		String phone = et_phone.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getBaseContext(), R.string.setting_phone_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			// check phone
			if (!StringFunction.isPhoneValid(phone)) {
				Toast.makeText(getBaseContext(), R.string.setting_phone_validate,
						Toast.LENGTH_SHORT).show();
			} else {
				// query phone activity code
				if (!TextUtils.isEmpty(orgPhone)
						&& orgPhone.equals(phone)) {

					// Entering the number already bound, e.g. orgPhone "13812345678" typed again,
					// stops here without a request.
					Toast.makeText(getBaseContext(),
							"你输入的号码已经绑定了，无需重新绑定，请输入你要绑定的新号码！",
							Toast.LENGTH_SHORT).show();

				} else {

					QueryPhoneActCodeManager actCodeManager = new QueryPhoneActCodeManager();
					// The listener must be set before getPhoneActCode is called so OnStart and the
					// later callbacks reach it.
					actCodeManager
							.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

								@Override
								public void OnStart() {
									showDialog();
								}

								@Override
								public void OnError(String error) {
									dismissdialog();
									// An empty error message only hides the dialog, with no toast.
									if (!TextUtils.isEmpty(error)) {
										Toast.makeText(getBaseContext(), error,
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void OnEnd(PhoneActCode result) {
									dismissdialog();
									if (result != null) {
										// getResult() is called on a non-null result; a null
										// result shows the generic failure text.
										if (result.getResult().equals("000000")) {
											// next page
											Intent intent = new Intent(
													BindStep1Activity.this,
													BindStep2Activity.class);
											// The extra key is the class's simple name,
											// "PhoneActCode", which the next screen must read with
											// the same key.
											intent.putExtra(
													PhoneActCode.class
															.getSimpleName(),
													result);
											startActivity(intent);

											// Finishing here removes step 1 from the back stack
											// once step 2 opens.
											finish();

										} else {
											Toast.makeText(getBaseContext(),
													result.getResultDesc(),
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getBaseContext(),
												R.string.setting_get_phone_code_fail,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					actCodeManager.getPhoneActCode(phone);
				}

			}
		}
	}

}
