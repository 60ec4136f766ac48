/*
 * Shows the signed-in user's profile summary and links to related screens. initUI runs in
 * onActivityCreated, after the view exists, and fills the name, account and a role icon from the
 * cached user object and preferences. It also routes taps on the header and list rows to onClick,
 * which opens the matching activity. onResume reloads the small avatar each time the fragment
 * comes back into view, and the back button appears only when a host calls showBack.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * @ClassName: MeFragment 
 * @Description: 个人信息 Fragment
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	
	private View headView;
	private TextView title;
	private ImageButton leftBtn;
	private JyUser jyUser;
	private TextView name;
	private TextView account;
	private ImageView profession;
	private TextView bindPhone;
	private TextView myaccount;
	private TextView mycollect;
	private TextView setting;
	private TextView qrCode;
	private RoundedImageView iv_photo;
	
	/**
	 * getView() is only non-null after onCreateView has returned, so the lookups in initUI depend
	 * on running here rather than earlier.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    initUI();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_fragment_me, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initUI(){
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		title = (TextView) getView().findViewById(R.id.title);
		title.setText("我");
		leftBtn = (ImageButton) getView().findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		headView = getView().findViewById(R.id.settings_user);
		iv_photo = (RoundedImageView) headView.findViewById(R.id.iv_photo);
		bindPhone = (TextView) getView().findViewById(R.id.bindPhone);
		myaccount = (TextView) getView().findViewById(R.id.myaccount);
		mycollect = (TextView) getView().findViewById(R.id.mycollect);
		setting = (TextView) getView().findViewById(R.id.setting);
		qrCode = (TextView) getView().findViewById(R.id.qrCode);
		
		headView.setOnClickListener(this);
		bindPhone.setOnClickListener(this);
		myaccount.setOnClickListener(this);
		mycollect.setOnClickListener(this);
		setting.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		
		
		name = (TextView) getView().findViewById(R.id.name);
		account = (TextView) getView().findViewById(R.id.account);
		profession = (ImageView) getView().findViewById(R.id.profession);
		
		name.setText(jyUser.getName());
		// The account label comes from preferences, not from the cached user object.
		account.setText("账号："+EyuPreference.I().getAccount());
		// Types other than "0", "1" and "2" leave the profession image as the layout sets it.
		String type = jyUser.getUsertype();
		if(type.equals("0")){//学生
			profession.setImageResource(R.drawable.ico_student);
		}else if(type.equals("1")){//老师
			profession.setImageResource(R.drawable.ico_teacher);
		}else if(type.equals("2")){//家长
			profession.setImageResource(R.drawable.ico_parent);
		}
	}
	
	/**
	 * The null check lets a host call this before initUI has run without failing, and in that case
	 * nothing becomes visible.
	 */
	public void showBack(){
		 if(leftBtn != null){
			 leftBtn.setVisibility(View.VISIBLE);
		 }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_user:
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.bindPhone:
			// The user is read again so that a number bound since the fragment was created is
			// picked up. An empty number opens the bind screen, and otherwise the bound-number
			// screen receives the number as the "phone" extra.
			jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			String mobnum = jyUser.getMobnum();
			if(TextUtils.isEmpty(mobnum)){
				intent = new Intent(getActivity(),
						BindPhoneActivity.class);
			}else{
				intent = new Intent(getActivity(),
						BindedPhoneActivity.class);
				intent.putExtra("phone", mobnum);
			}
			startActivity(intent);
			break;
		case R.id.mycollect:
			intent = new Intent(getActivity(), AppTeachCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.qrCode:
			intent = new Intent(getActivity(), QRCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The avatar URL is the base action with the person id appended, so id 42 gives the base
		// followed by "42". iv_photo is set in initUI, which runs before the first onResume.
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYSMALLHEADBYID+""+EyuPreference.I().getPersonId(),
				iv_photo, EyuApplication.defaultOptions());
	}
}
