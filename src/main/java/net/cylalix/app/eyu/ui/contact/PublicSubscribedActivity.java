/*
 * Shows the address book's public accounts: a titled screen with a back button that closes it,
 * hosting TabPublicNumFragment in its container.
 */
package net.cylalix.app.eyu.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 公众号: the public-account list of the address book, hosting TabPublicNumFragment.
 */
public class PublicSubscribedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_subscribed_view);
		((TextView) findViewById(R.id.title)).setText("公众号");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On re-creation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, TabPublicNumFragment.newInstance()).commit();
		}
	}
}
