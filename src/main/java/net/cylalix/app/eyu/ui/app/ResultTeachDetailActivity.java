/*
 * Shows one result notice and lets the user publish it. onCreate reads a ResultItem and an
 * AppResultItem from the launching Intent and logs an analytics event. It then wires the title
 * bar, prepares the WebView and asks AppResultTDetailManager for the detail by the AppResultItem's
 * id. A successful load fills the header fields and points the WebView at the detail URL.
 * Publishing sends the ResultItem's score id and name through PublishScoreManager, and a "1" reply
 * returns the item marked as published to the caller with RESULT_OK. The page can fetch the raw
 * result string through the "score" JavaScript object.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.cylalix.app.eyu.entity.AppResultItem;
import net.cylalix.app.eyu.entity.AppResultTDetail;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppResultTDetailManager;
import net.cylalix.app.eyu.manager.PublishScoreManager;
import net.cylalix.app.eyu.manager.ResultStringManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTeachDetailActivity extends BaseActivity {
    /**
     * Comes from the "resultItem" extra and is null when that extra is absent; publishResult and
     * loadResultDetail both read its score id.
     */
    private ResultItem resultItem;
    /**
     * Comes from the "appResultItem" extra; its id selects the detail that loadNewResultDetail
     * requests.
     */
    private AppResultItem appResultItem;
    private TextView title;
    private Button rightBtn2;
    private ImageButton leftBtn;
    private WebView webView;
    private TextView subject;
    private TextView sendName;
    private TextView sendTime;
    private TextView cjName;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so posted Runnables can touch the WebView.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_result_teach_detail);
        resultItem = (ResultItem) getIntent().getSerializableExtra(
                "resultItem");
        appResultItem = (AppResultItem) getIntent().getSerializableExtra(
                "appResultItem");
        // The event goes out under the "action_class" key with the user type from preferences and
        // a fixed type of "create".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usertype", EyuPreference.I().getUserType());
        map.put("type", "create");
        MobclickAgent.onEvent(ResultTeachDetailActivity.this, "action_class", map);
        initTitle();
        subject = (TextView) findViewById(R.id.subject);
        sendName = (TextView) findViewById(R.id.sendName);
        sendTime = (TextView) findViewById(R.id.sendTime);
        cjName = (TextView) findViewById(R.id.cjName);
        webView = (WebView) findViewById(R.id.webview);
        // The WebView client and the JavaScript interface are installed before loadNewResultDetail
        // starts, so they are in place by the time setupNew calls loadUrl.
        setupWebView();
        loadNewResultDetail();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_result_notify);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("发布");
        // The button starts hidden; its click listener is still attached, so making it visible is
        // enough to enable publishing.
        rightBtn2.setVisibility(View.GONE);
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishResult();
            }
        });
    }

    /**
     * Sends the publish request and reacts to its reply; the manager reports through OnStart, then
     * either OnError or OnEnd with the reply string.
     */
    private void publishResult() {
        PublishScoreManager manager = new PublishScoreManager();

        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                // With an empty message neither the toast nor the dismiss happens, so the progress
                // dialog stays open.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
                            .show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                // Only the exact reply "1" counts as success; any other text, including "0" or an
                // empty string, shows the failure toast and keeps the activity open.
                if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                    Toast.makeText(getBaseContext(),
                            R.string.app_publish_success, Toast.LENGTH_SHORT)
                            .show();
                    // The local item is flagged before it goes into the result Intent, so the
                    // caller receives a copy whose ispublish is "1".
                    ResultTeachDetailActivity.this.resultItem
                            .setIspublish("1");
                    Intent data = new Intent();
                    data.putExtra("resultItem",
                            ResultTeachDetailActivity.this.resultItem);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(),
                            R.string.app_publish_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
        // Both arguments come from resultItem, so this call depends on the "resultItem" extra
        // having been supplied.
        manager.publish(resultItem.getScoreId(), resultItem.getScoreName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();

        // JavaScript is needed both for the "javascript:initialize()" call and for the page to
        // reach the "score" interface.
        webSettings.setJavaScriptEnabled(true);
        webView.setFocusable(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onPageFinished lifts the block, so the page text is
        // laid out before any images download.
        webView.getSettings().setBlockNetworkImage(true);

        webView.setWebViewClient(webViewClient);
        // Under the name "score" the page calls score.getBody(); only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new JavaScriptInterface(), "score");

    }

    WebViewClientBase webViewClient = new WebViewClientBase();

    public class WebViewClientBase extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Unblocking here lets images load once each page has finished loading.
            webView.getSettings().setBlockNetworkImage(false);
        }

    }

    /**
     * Posting through mHandler moves the loadUrl call onto the main thread, which WebView
     * requires, even when initialize is called from another thread.
     */
    public void initialize() {
        mHandler.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:initialize()");
            }
        });
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public String getBody() {
            return data;
        }
    }

    private void loadNewResultDetail() {
        AppResultTDetailManager manager = new AppResultTDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultTDetail>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
                            .show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(AppResultTDetail appResultTDetail) {
                dismissdialog();
                // setupNew runs only for a non-null detail whose code equals "000000"; any other
                // outcome just closes the dialog.
                if (appResultTDetail != null && "000000".equals(appResultTDetail.getCode())) {
                    setupNew(appResultTDetail);
                }
            }
        });
        manager.loadDetail(appResultItem.getId());
    }

    private void setupNew(AppResultTDetail detail) {
        // publishtime is multiplied by 1000L, so the product is a long: 1500000000 gives
        // 1500000000000 ms, where int arithmetic would overflow.
        sendTime.setText(DateUtil.getDateStr(this, detail.getPublishtime()*1000L));
        cjName.setText(detail.getTitle());
        sendName.setText(detail.getClassname());
        webView.loadUrl(detail.getUrl());
    }

    /**
     * Loads the raw result string by score id, shows its "reciveclass" value in sendName, and
     * keeps the whole string in data for getBody.
     */
    private void loadResultDetail() {
        ResultStringManager manager = new ResultStringManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);

                        if (json != null) {
                            String teacherName = json.optString("teacherName");
                            String reciveclass = json.optString("reciveclass");

                            sendName.setText(reciveclass);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data = result;
                    buildResult();
                }
            }
        });
        manager.loadDetail(resultItem.getScoreId());
    }

    /**
     * The raw result text handed to the page through getBody; it is written by loadResultDetail.
     */
    private String data;

    /**
     * Runs setupWebView again on the main thread, which reinstalls the client and the "score"
     * interface.
     */
    private void buildResult() {
        mHandler.post(new Runnable() {
            public void run() {
                setupWebView();
            }
        });
    }
}
