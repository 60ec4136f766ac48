/*
 * Shows the bound-phone screen, with a tip text chosen by HttpActions.IS_DIANDI, and opens
 * BindStep1Activity when a view with id btn_send is clicked through this listener. It adds itself
 * to EduTools.unBindActivitys on creation so code holding that list can reach it later.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;

public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private ImageButton leftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Added before the layout is set; nothing here ever removes it from the list.
		EduTools.unBindActivitys.add(this);
		
		setContentView(R.layout.settings_bind_phone);
		initTitle();
	}
	
	private void initTitle(){
		
		TextView textView2=(TextView) findViewById(R.id.textView2);
		if (HttpActions.IS_DIANDI) {
			textView2.setText(getString(R.string.settings_bind_tips_diandi100));
		} else {
			textView2.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View backgroundView) {
		switch (backgroundView.getId()) {
		// Only btn_send is handled; clicks from any other view do nothing.
		case R.id.btn_send:
			Intent intent = new Intent(BindPhoneActivity.this,
					BindStep1Activity.class);
			startActivity(intent);
			break;
		}
	}

}
