/*
 * Shows a guidance preview in a WebView with JavaScript, file access and plugins enabled. The
 * screen size is read before the layout is set. initView then appends playWidth and playHeight,
 * sized from the screen, to the URL that launch passed in. The title bar's back button simply
 * closes the screen.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 
 * 导学素材预览
 *
 */
public class GuidancePreviewActivity extends BaseActivity {
	
	private static final String EXTRA_URL = "extra_url";
	
	private static final int MAX_WIDTH = 320;
	private static final int MAX_HEIGH = 630;
	
	private String mFileUrl;
	private TextView mTitTextView;
	private ImageButton mLeftbButton;
	private WebView mWebView;
	
	private int mScreenWidth;
	private int mScreenHeigh;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initScreenParameters();
		setContentView(R.layout.work_guidance);
		mFileUrl = getIntent().getStringExtra(EXTRA_URL);
		initView();
	}
	
	private void initView() {
		mTitTextView = (TextView)findViewById(R.id.title);
		mTitTextView.setText("导学预览");
		mLeftbButton = (ImageButton)findViewById(R.id.leftBtn);
		mLeftbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView)findViewById(R.id.guidancewebview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		if(!TextUtils.isEmpty(mFileUrl)){
			// Each side shrinks by a fixed margin only when the result stays positive: a 1080x1920
			// screen gives 760x1290, while a screen 300 pixels wide keeps its width of 300.
			int width = mScreenWidth - MAX_WIDTH;
			int heigh = mScreenHeigh - MAX_HEIGH;
			
			if (width > 0) {
				mScreenWidth = width;
			}
			if (heigh > 0) {
				mScreenHeigh = heigh;
			}
			// The parameters are joined with "&", so the incoming URL is expected to already
			// contain a query string.
			String newUrl = mFileUrl + "&" + "playWidth=" + mScreenWidth + "&playHeight=" + mScreenHeigh;
			mWebView.loadUrl(newUrl);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
	
	@SuppressWarnings("deprecation")
	private void initScreenParameters(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;
	}
	
	/**
	 * Starts the preview for the given URL; FLAG_ACTIVITY_NEW_TASK allows launching it from a
	 * context that is not an activity.
	 */
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, GuidancePreviewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        return super.onKeyDown(keyCode, event);
    }
}
