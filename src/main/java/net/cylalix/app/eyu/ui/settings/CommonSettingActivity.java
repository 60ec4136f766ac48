/*
 * Shows four notification switches and keeps each one in step with a boolean preference stored
 * through EyuPreference. initUI reads every key with its own default to set the starting state,
 * and only then registers the activity as the change listener, so later taps write the new value
 * straight back under the same key. The back button closes the screen.
 */
package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class CommonSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Each box maps to exactly one preference key, and onCheckedChanged tells the boxes apart by
	 * reference rather than by view id.
	 */
	private CheckBox receive_agree, receive_group_agree, voice_tip_agree,
			shake_tip_agree;
	private TextView title;
	private ImageButton leftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_setting_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("通用设置");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);

		receive_agree = (CheckBox) findViewById(R.id.receive_agree);
		receive_group_agree = (CheckBox) findViewById(R.id.receive_group_agree);
		voice_tip_agree = (CheckBox) findViewById(R.id.voice_tip_agree);
		shake_tip_agree = (CheckBox) findViewById(R.id.shake_tip_agree);
		// The receive and group keys default to true when absent, and the sound and shake keys
		// default to false, so a fresh install shows only the first two ticked.
		receive_agree.setChecked(EyuPreference.I().getBoolean("PushSetUp",true));//接收通知默认开启
		receive_group_agree.setChecked(EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true));//接收群组消息默认开启
		voice_tip_agree.setChecked(EyuPreference.I().getBoolean("isNotifySoundAllow",false ));
		shake_tip_agree.setChecked(EyuPreference.I().getBoolean("isNotifyShakeAllow", false));
		// Listeners are attached after setChecked so that loading the stored state does not
		// trigger onCheckedChanged and rewrite the same values.
		receive_agree.setOnCheckedChangeListener(this);
		receive_group_agree.setOnCheckedChangeListener(this);
		voice_tip_agree.setOnCheckedChangeListener(this);
		shake_tip_agree.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView==receive_agree) {
			EyuPreference.I().putBoolean("PushSetUp",isChecked);
			// 是否接收通知消息
		}
		if (buttonView==receive_group_agree) {
			// 是否接收群组消息
			EyuPreference.I().putBoolean("isReceiveGroupMsgALlow",isChecked);
		}
		if (buttonView==voice_tip_agree) {
			// 是否允许声音提醒
			EyuPreference.I().putBoolean("isNotifySoundAllow",isChecked);
		}
		if (buttonView==shake_tip_agree) {
			// 是否允许振动提醒
			EyuPreference.I().putBoolean("isNotifyShakeAllow",isChecked);
		}
	}
}
