/*
 * Shows the phone number already bound to the account, passed in as the "phone" extra, and offers
 * to unbind or change it. The more button opens a bottom action sheet whose unbind choice calls
 * UnBindManager. On the success result the cached user's mobile number is cleared and the app
 * moves to BindPhoneActivity. The left button and the back key both finish every activity
 * registered in EduTools.unBindActivitys before finishing this one. The change-number button goes
 * to BindStep1Activity with the current number.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.UnBindManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;

public class BindedPhoneActivity extends BaseActivity implements OnClickListener {

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView title;
	/**
	 * Built on the first press of the more button and reused after that.
	 */
	private Dialog unBindDialog;
	
	private TextView tv_phone;

	/**
	 * Null if the launching intent had no "phone" extra. It is shown in initUI and forwarded when
	 * the user changes the number.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_binded_phone);
		
		phone = getIntent().getStringExtra("phone");
		
		initTitle();
		initUI();
	}

	private void initUI() {
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Fills the number into a formatted string resource.
		tv_phone.setText(getString(R.string.setting_bind_phone,phone));
		
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TextView tv_tip = (TextView) findViewById(R.id.textView2);
		// The HttpActions.IS_DIANDI flag picks which of two tip string resources is shown.
		if(HttpActions.IS_DIANDI) {
			tv_tip.setText(getString(R.string.settings_bind_tips_diandi100));
		} else {
			tv_tip.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
		}
		title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes every entry of the unbind list first. This class never adds itself to
				// that list, so the finish() below is still needed to close this screen.
				if(EduTools.unBindActivitys!=null){
					for(int i=0;i<EduTools.unBindActivitys.size();i++){
						Activity activity = EduTools.unBindActivitys.get(i);
						if(activity!=null){
							activity.finish();
						}
					}
				}
				finish();
			}

		});
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.btn_more_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// startUnbindDialog already shows the dialog it builds, so show() is called
				// directly only on later presses.
				if (unBindDialog == null)
					unBindDialog = startUnbindDialog();
				else
					unBindDialog.show();
			}
		});
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Consumes the back key and handles it the same way as the left button; other keys go
	        // to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if(EduTools.unBindActivitys!=null){
					for(int i=0;i<EduTools.unBindActivitys.size();i++){
						Activity activity = EduTools.unBindActivitys.get(i);
						if(activity!=null){
							activity.finish();
						}
					}
				}
	            finish();
	            return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	    }

	/**
	 * Shared by both buttons of the action sheet. Each path dismisses the dialog only if it is
	 * showing, and the unbind path then sends the request.
	 */
	private OnClickListener mUnbindClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				if (unBindDialog != null && unBindDialog.isShowing())
					unBindDialog.dismiss();
				break;
			case R.id.unbind_btn:
				if (unBindDialog != null && unBindDialog.isShowing())
					unBindDialog.dismiss();
				unBind();
				break;
			}
		}
	};

	private Dialog startUnbindDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.unbind_popup_window, null);

		// Setting the inflated view, bottom gravity and full width on the dialog's window makes it
		// appear as a sheet along the bottom edge.
		Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.FILL_PARENT;
		window.setAttributes(wl);
		dialog.show();

		Button camera_btn = (Button) view.findViewById(R.id.unbind_btn);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		camera_btn.setOnClickListener(mUnbindClickListener);
		cancel.setOnClickListener(mUnbindClickListener);
		return dialog;
	}

	private void unBind() {
		UnBindManager manager = new UnBindManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// As with binding, the progress dialog is dismissed only when there is error text
				// to show.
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
					// On success the cached "eyu.user" object gets an empty mobile number and is
					// saved. BindPhoneActivity then starts and this screen finishes.
					if(data.getResult().equals("000000")) {
						JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
						user.setMobnum("");
						EyuApplication.I.saveObject(user, "eyu.user");
						Intent it = new Intent(BindedPhoneActivity.this,BindPhoneActivity.class);
						startActivity(it);
						finish();
					}else {
						Toast.makeText(getBaseContext(), data.getDesc(), Toast.LENGTH_SHORT)
						.show();
					}
				} else {
					Toast.makeText(getBaseContext(), R.string.setting_unbind_phone_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.unBind();
	}

	@Override
	public void onClick(View v) {
		// Only the change-number button is handled; this screen passes its number to
		// BindStep1Activity and finishes.
		switch (v.getId()) {
		case R.id.btn_change_phone:
			Intent it = new Intent(BindedPhoneActivity.this,BindStep1Activity.class);
			it.putExtra("phone", phone);
			startActivity(it);
			finish();
			break;
		}
	}

}
