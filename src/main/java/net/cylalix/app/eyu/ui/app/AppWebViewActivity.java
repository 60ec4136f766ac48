/*
 * Loads the "url" extra into a WebView with JavaScript enabled. onCreate wires the header, both
 * WebView clients and the first load into the mWebView field, and the back and destroy overrides
 * then work on that same view.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 打开网页（活动、通知页等）：extra "url"，调用方已带上 personid 参数。链接在本页内打开，
 * 标题取网页标题。
 */
public class AppWebViewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web_view);
		final TextView title = (TextView) findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of letting the system hand the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The header TextView is final so this callback can reach it; every newly received
				// page title replaces the previous text.
				title.setText(pageTitle);
			}
		});
		String url = getIntent().getStringExtra("url");
		// A missing or empty extra leaves the WebView blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first; only from the first page does it close the
		// screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown, and nothing uses mWebView
		// afterwards.
		mWebView.destroy();
		super.onDestroy();
	}
}
