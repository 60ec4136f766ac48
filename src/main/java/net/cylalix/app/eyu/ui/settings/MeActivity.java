/*
 * Hosts the profile fragment declared in its layout and, once started, asks it to reveal its back
 * button, which the fragment leaves as the layout defines it.
 */
package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * @ClassName: MeActivity 
 * @Description: 个人信息activity
 */
public class MeActivity extends BaseActivity{

	private MeFragment mefragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_view);
		mefragment = (MeFragment) getSupportFragmentManager().findFragmentById(R.id.mefragment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(mefragment != null){
			mefragment.showBack();
		}
	}
}
