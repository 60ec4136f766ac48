/*
 * Shows an HTML text full-screen in a WebView under a fixed title, with a back button that closes
 * the screen. Callers start it through launch, which stores the text under the one extra key that
 * onCreate reads back.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 课前导学的正文（HTML）全屏显示。
 */
public class WorkGuidanceWebActivity extends BaseActivity {

	private static final String EXTRA_CONTENT = "extra_content";

	public static void launch(Context context, String content) {
		Intent intent = new Intent(context, WorkGuidanceWebActivity.class);
		intent.putExtra(EXTRA_CONTENT, content);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_guidance_web);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("课前导学");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.guidancewebview);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A null base URL gives the HTML no address of its own, so relative links in it have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_CONTENT), "text/html", "UTF-8", null);
	}
}
