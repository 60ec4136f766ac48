/*
 * Sets up the title bar of a subscription screen for one article category. The category comes
 * either from an "articleType" extra or from the "subType" and "subTypeName" string extras, along
 * with an int "type". The title prefers the category name and otherwise uses type 110 or 120. The
 * right button is shown only when an ArticleType was passed, and it opens
 * PublicSubscribedDetailActivity with that object.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;

/**
 * 教学空间订阅
 * 
 * */
public class AppTeachPushActivity extends BaseActivity {

	ArticleType mArticleType;
	String subType;
	String subTypeName;
	int type;
	private JyUser jyUser;

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_push_activity);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		mArticleType = (ArticleType) (this.getIntent().getExtras()
				.get("articleType"));
		if (mArticleType == null) {
			subType = getIntent().getStringExtra("subType");
			subTypeName = getIntent().getStringExtra("subTypeName");
		} else {
			subType = mArticleType.getArticleTypeId();
			subTypeName = mArticleType.getArticleTypeName();
		}
		// An absent "type" extra gives -1, which matches neither 110 nor 120, so an empty name
		// then leaves the title unset.
		type = getIntent().getIntExtra("type", -1);
		initTitle();

	}

	private void initTitle() {
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
		title = (TextView) this.findViewById(R.id.title);
		if (TextUtils.isEmpty(subTypeName)) {
			if (type == 110) {
				title.setText("教子有方");
			}
			if (type == 120) {
				title.setText("教师发展");
			}

		} else {
			title.setText(subTypeName);
		}
		// The detail button appears only in the ArticleType case, because only that case has an
		// object to pass on.
		if (mArticleType != null) {
			rightBtn.setImageResource(R.drawable.ico_chatter_info);
			rightBtn.setVisibility(View.VISIBLE);
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AppTeachPushActivity.this ,
						PublicSubscribedDetailActivity.class);
				i.putExtra("articleType", mArticleType);
				startActivity(i);

			}
		});
	}
}
