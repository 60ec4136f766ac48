/*
 * Shows one archive post either as a native detail card with praises and comments or as a web page
 * loaded from its content URL, and lets the user praise it, comment on it and share it to chat
 * contacts. onCreate reads the post, or just its id, from the intent. initView builds the
 * scrollable comment area. configView fills the card once the post is known, either at once or
 * after loadDetail fetches it. Comments are cached in the ArchivesComment table: loadComment
 * renders only from that table, while network results and optimistic local inserts write into it
 * first. Comment counts and successful praises are saved to the ArchivesShow table and announced
 * on EventBus so other screens can refresh.
 */
package net.cylalix.app.eyu.ui.archives;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.db.ArchivesCommentDao;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArchivesNewComment;
import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ArchivesAddNewCommentsManager;
import net.cylalix.app.eyu.manager.ArchivesAddPraiseManager;
import net.cylalix.app.eyu.manager.ArchivesCommentsManager;
import net.cylalix.app.eyu.manager.ArchivesShowDetailManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppChooseContactActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesCommentAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil.OnShareUtilListener;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.DetailListView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshScrollView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two layouts share one screen: layout_web holds the WebView and layout_archives holds the detail
 * card. isWeb picks the layout shown at start, and mIndex records whether the web layout was
 * opened from inside the card.
 */
public class ArchivesDetailActivity extends SwipeBackActivity implements OnClickListener {
	

	/**
	 * Intent action set by launchWebDetail; onCreate compares the incoming action against it to
	 * set isWeb.
	 */
	public static final String ACTION_START_WEB = "ArchivesDetailActivity.ACTION_START_WEB";
	/**
	 * Boolean extra key; when true, initView opens the comment box and the keyboard right away.
	 */
	public static final String FromComment = "fromComment";

	/**
	 * Set by configView when the current user's person id is in the post's praise list. Together
	 * with the per-post preference entry, it blocks a second praise and selects the filled heart
	 * icons.
	 */
	private boolean isClickPraise = false;
	
	private boolean isFromComment = false;
	private PullToRefreshScrollView mScrollView;
	private LinearLayout topLayout;
	private EditText et_comment;
	private Button mCommentSendBtn;
	private ArchivesCommentDao mArchivesCommentDao;
	private ArchivesShowDao mArchivesShowDao;
	private TextView tv_empty;
	private View contentView;
	private LayoutInflater inflater;
	// headfiles
	private ImageButton leftBtn, rightBtn;
	private TextView title;
	private LinearLayout mBottomLoveBtn;
	private LinearLayout mBottomCommentBtn;
	private TextView tv_praise_name;
	private TextView tv_new_praise;
	private ImageView mBottomLoveIv;

	/**
	 * Read from the "FromArchivesGroupUpActivityTag" extra. When true, clicks on the name, the
	 * avatar or a praiser name do not open ArchivesGroupUpActivity, and the comment adapters
	 * receive the flag too.
	 */
	private boolean isFromAGroupUp = false;
	
	private WebView mWebView;
	private boolean isWeb = false;
	private FrameLayout layout_web;
	private RelativeLayout layout_archives;
	
	/**
	 * Stays 0 while the card is shown or when the screen was launched straight into web mode. It
	 * becomes 1 after the card's share block opens the web layout, so back() returns to the card
	 * instead of finishing.
	 */
	private int mIndex = 0;
	/**
	 * A single instance, set on the WebView each time initWebView runs.
	 */
	WebViewClientBase webViewClient = new WebViewClientBase();
	
	/**
	 * The post being shown. It is null after onCreate when only an "id" extra came, until
	 * loadDetail's OnEnd sets it.
	 */
	private ArchivesShow mArchivesShow;
	/**
	 * Post id from the "id" extra; used only when no serialized post was passed.
	 */
	private String mId;

	/**
	 * Starts this screen in web mode. The post travels as a Serializable extra keyed by
	 * ArchivesShow's simple class name, the same key onCreate reads and toArchivesDetail writes.
	 */
	public static void launchWebDetail(Context context,ArchivesShow archivesShow){
		Intent intent = new Intent(context, ArchivesDetailActivity.class);
		intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
		intent.setAction(ArchivesDetailActivity.ACTION_START_WEB);
		context.startActivity(intent);
	}
	/**
	 * ShareSDK and the WeChat API are registered before the UI is built, because share() later
	 * hands api to ArchivesUtil. Registering with EventBus here is what lets onEventMainThread
	 * receive ArchivesShowMsg events.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		EventBus.getDefault().register(this);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			mId = getIntent().getStringExtra("id");
			mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
			isFromComment = getIntent().getBooleanExtra(FromComment, false);
			isFromAGroupUp = getIntent().getBooleanExtra("FromArchivesGroupUpActivityTag", false);
			// The TextUtils check lets a plain launch with a null action fall through to the
			// detail layout.
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_START_WEB)) {
				isWeb = true;
			}else{
				isWeb = false;
			}
		}
		inflater = LayoutInflater.from(this);
		// The root layout is inflated and set before initUI so that every findViewById there can
		// resolve.
		contentView = inflater.inflate(R.layout.archives_detail_activity, null);
		setContentView(contentView);
		initUI();
	}
	
	/**
	 * Order matters. initView must run first, because configView adds the card to topLayout and
	 * uses views initView looked up. The title bar buttons and both layouts must also be found
	 * before displayWebLayout or displayDetailLayout toggles them.
	 */
	private void initUI(){
		initView();
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		leftBtn = ((ImageButton) findViewById(R.id.leftBtn));
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = ((ImageButton) findViewById(R.id.rightBtn));
		layout_web = (FrameLayout) findViewById(R.id.layout_web);
		layout_archives = (RelativeLayout) findViewById(R.id.layout_detail_archives);
		if (mArchivesShow != null) {
			configView();
		}else{
			// Reached only when mArchivesShow is null, so the id passed is mId. configView then
			// runs later, inside loadDetail's OnEnd.
			loadDetail(mArchivesShow!=null?mArchivesShow.getId():mId);
		}
		if (isWeb) {
			displayWebLayout();
		}else{
			displayDetailLayout();
		}
	}
	
	private void back(){
		// With mIndex 0 the screen closes: it unregisters from EventBus, then posts the possibly
		// updated post so listening screens can refresh their counts. With mIndex 1 it only resets
		// the flag and swaps back to the card.
		if (mIndex == 0) {
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().post(mArchivesShow);
			finish();
		}else{
			mIndex = 0;
			displayDetailLayout();
		}
	}
	
	/**
	 * Each call runs initWebView again, which reloads the content URL, and rebinds the share
	 * button in the title bar.
	 */
	private void displayWebLayout(){
		rightBtn.setVisibility(View.VISIBLE);
		layout_web.setVisibility(View.VISIBLE);
		layout_archives.setVisibility(View.GONE);
		
		initWebTitle();
		initWebView();
	}
	
	/**
	 * Hides the title bar's share button, because sharing is offered only in the web layout.
	 */
	private void displayDetailLayout(){
		rightBtn.setVisibility(View.GONE);
		layout_web.setVisibility(View.GONE);
		layout_archives.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("JavascriptInterface")
	private void initWebView(){
		// JavaScript and DOM storage are enabled so the page scripts, including the image click
		// script injected after loading, can run.
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();

		// 设置是否支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置是否支持DOM Storage
		webSettings.setDomStorageEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setRenderPriority(RenderPriority.HIGH); //提高渲染的优先级
		
		
		// Download links are handed to another app through an ACTION_VIEW intent. Any exception,
		// such as no app handling the URI, is swallowed so the page stays open.
		mWebView.setDownloadListener(new DownloadListener() {  
			    @Override  
			    public void onDownloadStart(String url, String userAgent,  
			        String contentDisposition, String mimetype,  
			        long contentLength) {  
			    	 try {
				            	Uri uri = Uri.parse(url);  
				                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				                startActivity(intent); 
				          } catch (Exception e) {
				        	  
				          }
			    }  
		});
		
		// The object is exposed to page scripts under the name "imagelistner", the name the script
		// in addImageClickListner calls.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "imagelistner");
		mWebView.setWebViewClient(webViewClient);
		// Replaces the page's alert() with a native dialog. The dialog cannot be cancelled, so
		// result.confirm() is reached through the OK button and the script blocked on alert()
		// resumes. Returning true tells the WebView the alert was handled.
		mWebView.setWebChromeClient(new WebChromeClient() {  
			
            // 处理javascript中的alert   
            public boolean onJsAlert(WebView view, String url, String message,   
                    final JsResult result) {   
                //构建一个Builder来显示网页中的对话框   
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) ArchivesDetailActivity.this);   
                builder.setTitle(R.string.app_name);   
                builder.setMessage(message);   
                builder.setPositiveButton(R.string.app_ok,   
                        new DialogInterface.OnClickListener() {   
                            public void onClick(DialogInterface dialog, int which) {   
                                result.confirm();   
                            }   
                        });   
                builder.setCancelable(false);   
                builder.create();   
                builder.show();   
                return true;   
            }   
        	});
		// Needs mArchivesShow to be set, because the page URL comes from the post.
		mWebView.loadUrl(mArchivesShow.getContentUrl()
				);
		
	}
	
	// Injection Javascript callback method
	private void addImageClickListner() {	
		mWebView.loadUrl("javascript:(function(){"
				+"var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "var imgScrs='';for(var j=0;j<objs.length;j++){imgScrs+=objs [j].src;if(j+1<objs.length)imgScrs+='@';};"
				+ "        window.imagelistner.openImage(this.src,imgScrs);  "
				+ "    }" + "  }" + "})()");
	}
	private void initWebTitle(){
		// The "more" button is bound only in web mode and opens the share sheet for the current
		// post.
		rightBtn.setImageResource(R.drawable.ico_more);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share(mArchivesShow);
			}

		});
	}
	
	/**
	 * The activity itself, kept so inner classes and callbacks can pass a Context without the
	 * outer-class prefix.
	 */
	private Context mContext = this;
	private IWXAPI api;
	/**
	 * WeChat app id passed to WXAPIFactory.createWXAPI and registerApp in onCreate.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private void share(ArchivesShow archivesShow){
		// ArchivesUtil.share receives the WeChat API handle. The only callback set here,
		// onClickToPeople, opens the contact picker with request code 257; its result arrives in
		// onActivityResult.
		ArchivesUtil.share(mContext, archivesShow, api, true, new OnShareUtilListener() {
			
			@Override
			public void onClickToPeople() {
				Intent intent = new Intent(ArchivesDetailActivity.this, AppChooseContactActivity.class);
		        startActivityForResult(intent, 257);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues only on RESULT_OK with request code 257 and a non-null "list" extra. The extra
		// is cast to an ArrayList of ContactItem and handed to showSendBlog.
		if (resultCode == RESULT_OK) {
			if (requestCode == 257) {
				if (null != data) {
					Serializable lists = data.getSerializableExtra("list");
					if (null != lists) {
						ArrayList<ContactItem> contactItems = (ArrayList<ContactItem>) lists;
						showSendBlog(contactItems);
					}
				}
			}
		}
	}
	
	/**
	 * Shows a preview of the post (title, text, first small picture) in a custom dialog. On OK, it
	 * sends the post as a chat message to every chosen contact.
	 */
	private void showSendBlog(final ArrayList<ContactItem> contactItems){
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown. Setting the window content afterwards replaces that layout with the custom
		// one.
		dialog.show();

		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window work with the soft keyboard like
		// a normal window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		window.setContentView(R.layout.dialog_send_acticle);
		
		
		TextView tv_title = (TextView)window.findViewById(R.id.a_title);
		TextView tv_content = (TextView)window.findViewById(R.id.a_content);
		ImageView iv_img = (ImageView)window.findViewById(R.id.a_img);
		
		
		tv_title.setText(mArchivesShow.getTitle());
		if (!TextUtils.isEmpty(mArchivesShow.getPublishContent())){
			tv_content.setText(mArchivesShow.getPublishContent());
		}
		
		
		// smallPicUrl holds a JSON array of URLs, and only the first is used for the preview and
		// the payload. A missing or empty array leaves imgUrl as "", which is then passed to
		// ImageLoader and into the message.
		String imgUrls = mArchivesShow.getSmallPicUrl();
		String imgUrl = "";
		if (!TextUtils.isEmpty(imgUrls)) {
			Type type = new TypeToken<List<String>>(){}.getType();
			List<String> imgs = new Gson().fromJson(imgUrls, type);
			if (imgs != null && imgs.size() > 0) {
				imgUrl = imgs.get(0);
			}
		}
		ImageLoader.getInstance().displayImage(imgUrl,
				iv_img, EyuApplication.defaultOptions());
		
		// The chat payload carries artId, title, userType, content, img and url. userType becomes
		// "2" for parent users and "1" for every other type. content is read back from the text
		// view, so it is empty when the post has no publish content.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("artId", mArchivesShow.getId());
			jsonObject.put("title", tv_title.getText().toString());
			String userType = EyuPreference.I().getUserType();
			if (UserType.PARENT.toString().equals(userType)) {
				userType = "2";
			}
			else{
				userType = "1";
			}
			jsonObject.put("userType", userType);
			
			jsonObject.put("content", tv_content.getText());
			jsonObject.put("img", imgUrl);
			jsonObject.put("url", mArchivesShow.getContentUrl());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// One JSON string is built once and shared by every recipient.
		final String msg = jsonObject.toString();
		
		window.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Each contact gets its own sendMessage call with message type 17 and no location.
				// A contact whose organize zimu is "-1" is sent with isGroup 1. The success toast
				// appears right away, while the storing and sending still run on background
				// threads.
				for (int i = 0; i < contactItems.size(); i++) {
					ContactItem contactItem = contactItems.get(i);
					int isGroup = 0;
					if ("-1".equals(contactItem.organize.getZimu())) {
						isGroup = 1;
					}
					sendMessage(contactItem.organize.getPersonid(),
							contactItem.organize.getName(),
							contactItem.organize.getUsertype(), 17, msg,
							isGroup,0,0,0,true);
				}
				dialog.dismiss();
				Toast.makeText(getBaseContext(), "分享成功！", Toast.LENGTH_SHORT).show();
			}
		});
		// 设置宽度
		Display d= getWindow().getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes(); 
		lp.width=(int) (d.getWidth()*0.9); 
		
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Builds an outgoing chat Message, returns it at once, and does the database writes and the
	 * network send on a new thread. Both timestamps subtract the "Relative_time" preference: a
	 * device clock of 1000500 ms with an offset of 500 gives 1000000. The read time equals the
	 * create time, so a sent message never counts as unread.
	 */
	private Message sendMessage(final String chatId, final String chatName,final String chatUserType,
			int type,final String content,int isGroup,double latitude,double longitude,
			final long metaData, final boolean isSend) {
		final Message message = new Message();
		
		// cmsgId is used both as the message id string and as the id handed to UserMsgTask.
		long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		
		
		message.setType(type);
		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setContent(content);
		
		message.setFromOrTo(Constant.MsgWay.SEND);
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);

		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		// 自己发送的未读已读随意不过滤
		message.setReadTime(System.currentTimeMillis() - relative_time);
		// 纬度
		message.setLatitude(latitude);
		// 经度
		message.setLongitude(longitude);
		message.setMetaData(metaData);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message table and the history table each receive their own clone made by
				// message.clone(), while the unchanged message object goes to UserMsgTask.
				final Message msg = message.clone();
				// 插入消息

				DaoSession daoSession = EyuApplication.I.getDaoSession();
				final MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(msg);
				// 更新Message对应的通知，这是来通知MessageFragment显示
				Bundle bundle = new Bundle();
				bundle.putString("operate", "insertOrReplace");
				bundle.putString("table", "message");
				EventBus.getDefault().post(bundle);

				HistoryDao historyDao = daoSession.getHistoryDao();
				
				// The history table stores Message entities, one per conversation ToId. If rows
				// for this recipient exist, the new clone takes the first row's id and
				// insertOrReplaceInTx overwrites it; otherwise a new row is inserted.
				final QueryBuilder<Message> qb = historyDao.queryBuilder();
				final Message history = message.clone();

				qb.where(HistoryDao.Properties.ToId.eq(chatId));
				List<Message> hList = qb.list();
				if (hList == null || hList.size() == 0) {
					historyDao.insertInTx(history);
				} else {
					if (hList != null && hList.size() > 0) {
						Message h = hList.get(0);
						history.setId(h.getId());

						historyDao.insertOrReplaceInTx(history);

					}

				}
				// 通知历史记录更新
				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);

				// showSendBlog always passes true, so the message is posted to the server after
				// both tables are written.
				if (isSend) {
					UserMsgTask userMsgTask = new UserMsgTask(ArchivesDetailActivity.this, message, cmsgId);
					userMsgTask.postMsg();
				}

			}
		}).start();
		return message;
	}
	
	/**
	 * Fetches the post by id. On a non-null result it stores the post, rebinds the bottom praise
	 * button, and fills the card. The rebind is needed because initView built that listener while
	 * mArchivesShow was still null. A null result, or an error with a non-empty message, shows a
	 * failure toast and closes the screen.
	 */
	private void loadDetail(String id){
		ArchivesShowDetailManager manager = new ArchivesShowDetailManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<ArchivesShow>() {

			
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					fail();
				}
			}

			private void fail() {
				Toast.makeText(getBaseContext(), "获取详情失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void OnEnd(ArchivesShow result) {
				dismissdialog();
				if (result != null) {
					mArchivesShow = result;
					mBottomLoveBtn.setOnClickListener(new AddPraiseOnClickListener(mArchivesShow));
					configView();
				}else{
					fail();
				}
			}
		});
		manager.loadArchivesDetail(id);
	}

	/**
	 * Fills the detail card from mArchivesShow, adds it to topLayout, and then starts comment
	 * loading. It needs initView to have run and mArchivesShow to be non-null. It also fetches the
	 * DAOs that later comment and count updates use.
	 */
	private void configView(){
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesCommentDao = daoSession.getArchivesCommentDao();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		
		
		// Content type 5 shows the score fields. Every other type shows the text and, when
		// isContentUrl is 1, a share block instead of the image grid.
		int archives_type = mArchivesShow.getContentType();
		String userType = mArchivesShow.getUserType();
		
		
		View convertView = inflater.inflate(R.layout.archives_detail_item_v_new, null);
		TextView tv_new_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_new_date = (TextView) ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_new_tag = (TextView) ViewHolder.get(convertView, R.id.tv_tag);
		TextView tv_new_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
		
		LinearLayout layout_share = (LinearLayout)ViewHolder.get(convertView, R.id.layout_share);
		ImageView iv_share = (ImageView)ViewHolder.get(convertView, R.id.iv_share);
		TextView tv_share = (TextView)ViewHolder.get(convertView, R.id.tv_share);
	
		LinearLayout img_lyt = (LinearLayout) ViewHolder.get(convertView, R.id.img_lyt);
		ImageView profession_img=(ImageView) ViewHolder.get(convertView, R.id.profession);
		RoundedImageView head_icon= (RoundedImageView) ViewHolder.get(convertView, R.id.head_icon);
		tv_praise_name = (TextView) ViewHolder.get(convertView, R.id.tv_praise_name);
		tv_new_praise = (TextView) ViewHolder.get(convertView, R.id.tv_praise);
		
		TextView tv_score_desc = (TextView) convertView.findViewById(R.id.tv_score_desc);
		TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);
		
		tv_new_name.setVisibility(View.VISIBLE);
		
		String p_date_new = DateUtil.getDateStr(mContext,
				mArchivesShow.getShareDate());
		
		// The publisher name arrives as JSON array text. For parent posts the wrapper is stripped,
		// so ["Li"] becomes Li. Other posts parse it with Gson and show the first element, or ""
		// for an empty or missing array.
		if (UserType.PARENT.toString().equals(userType)) {
			String publishName = mArchivesShow.getPublisherName().replace("[\"", "")
					.replace("\"]", "");
			tv_new_name.setText(publishName);
		}else{
			String publishName = mArchivesShow.getPublisherName();
			if (!TextUtils.isEmpty(publishName)) {
				java.lang.reflect.Type classType=new TypeToken<List<String>>(){}.getType();  
				List<String> names=new Gson().fromJson(publishName,classType); 
				if (names == null || names.size() == 0) {
					tv_new_name.setText("");
				}else{
					tv_new_name.setText(names.get(0));
				}
			}else{
				tv_new_name.setText("");
			}
		}

		// Builds the comma-separated praiser line and skips empty names. Skipping an empty last
		// name can leave one trailing comma, which is trimmed below: names A, B, "" give "A,B,"
		// and then "A,B". The same loop sets isClickPraise when the current user is among the
		// praisers.
		int count;
		List<ArchivesPraise> archivesPraises = mArchivesShow.getArchivesPraises();
		if (archivesPraises != null) {
			count = archivesPraises.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				String name = archivesPraises.get(i).getPersonName();
				if (!TextUtils.isEmpty(name)) {
					if (i == count - 1) {
						sb.append(name);
					}else{
						sb.append(name + ",");
					}
				}
				if (EyuPreference.I().getPersonId().equals(archivesPraises.get(i).getPersonId())){
					isClickPraise = true;
				}
			}
			String names = sb.toString();
			if (names != null && names.endsWith(",")) {
				names = names.substring(0, names.length()-1);
			}
			// LinkMovementMethod is required for the ClickableSpans from addClickablePart to
			// receive taps.
			tv_praise_name.setMovementMethod(LinkMovementMethod.getInstance());
			tv_praise_name.setText(addClickablePart(names,userType), BufferType.SPANNABLE);
		}

		tv_praise_name.setVisibility(View.VISIBLE);
		
		Log.i("bbb", mArchivesShow.getPublisherId());
		// The publisher id is also wrapped as JSON array text. Stripping it gives the plain id,
		// which is appended to QUERYHEADBYID to form the avatar URL.
		String publisherid=mArchivesShow.getPublisherId().replace("[\"", "").replace("\"]", "");

		Log.i("bbb", publisherid);
		
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + publisherid, 
				head_icon,EyuApplication.defaultOptions());
		tv_new_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGroupUpActivity();
			}
		});
		head_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGroupUpActivity();
			}
		});
		
		// The user type code picks the badge. "1" and "3" set ico_teacher, "2" and "4" set
		// ico_parent, "0" and "5" clear it, and any other value leaves the inflated image.
		String utype=mArchivesShow.getUserType();
		Log.i("aa", "utype"+utype);
		if (utype.equals("0")) {
			profession_img.setImageBitmap(null);
		}
		if (utype.equals("1")) {
			profession_img.setImageResource(R.drawable.ico_teacher);
		}
		if (utype.equals("2")) {
			profession_img.setImageResource(R.drawable.ico_parent);
		}
		if (utype.equals("3")) {
			profession_img.setImageResource(R.drawable.ico_teacher);
		}
		if (utype.equals("4")) {
			profession_img.setImageResource(R.drawable.ico_parent);
		}
		if (utype.equals("5")) {
			profession_img.setImageBitmap(null);
		}
		
		tv_new_date.setText(p_date_new);
		
		// The tag line shows the publish type only for parent posts.
		if (UserType.PARENT.toString().equals(userType)) {
			String publish_type = mArchivesShow.getPublishType();
			tv_new_tag.setText(publish_type);
		}else{
			tv_new_tag.setText("");
		}
		
		// Three JSON arrays (small, big and original picture URLs) are parsed and passed to
		// ImgView.backview. The view added to img_lyt is built inside try, so a failure there only
		// logs and leaves the grid empty.
		java.lang.reflect.Type type_new = new TypeToken<List<String>>(){}.getType();
		List<String> new_images = new Gson().fromJson(
				mArchivesShow.getSmallPicUrl(), type_new);
		List<String> big_images = new Gson().fromJson(
				mArchivesShow.getBigPicUrl(), type_new);
		List<String> pic_images = new Gson().fromJson(mArchivesShow.getPicUrl(),
				type_new);
		img_lyt.removeAllViews();
		
		
		View v2 = ImgView.backview(mContext, new_images, big_images, pic_images);
		if (v2 != null) {
			img_lyt.setVisibility(View.VISIBLE);
			try {
			
				img_lyt.addView(ImgView.backview(mContext, new_images, big_images,pic_images));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("eee", "ArchivesDetail"+e.toString());
			}
		}
		
		String publishContent = mArchivesShow.getPublishContent();
		// For non-5 types the score fields are hidden, the content is shown only when non-empty,
		// and the publisher name is set again from the stripped raw string, replacing the value
		// set above.
		if (archives_type != 5) {
			tv_score_desc.setVisibility(View.GONE);
			tv_score.setVisibility(View.GONE);
			if (publishContent!=null&&publishContent.length()>0) {
				tv_new_content.setVisibility(View.VISIBLE);
				tv_new_content.setText(publishContent);
			} else{
				tv_new_content.setVisibility(View.GONE);
			}
			String mpublishName = mArchivesShow.getPublisherName().replace("[\"", "")
					.replace("\"]", "");
			tv_new_name.setText(mpublishName);
			// With isContentUrl 1 the image grid is replaced by a share block showing the title
			// and first small picture. Tapping the block sets mIndex to 1 and opens the web
			// layout. Exceptions while loading the thumbnail, such as an empty array, are
			// swallowed.
			if (mArchivesShow.getIsContentUrl() == 1) {
				img_lyt.setVisibility(View.GONE);
				layout_share.setVisibility(View.VISIBLE);
				layout_share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mIndex =1;
						displayWebLayout();
					}
				});
				String title = mArchivesShow.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = "";
				}
				tv_share.setText(title);
				
				try {
					String imgUrls = mArchivesShow.getSmallPicUrl();
					if (!TextUtils.isEmpty(imgUrls)) {
						java.lang.reflect.Type type = new TypeToken<List<String>>(){}.getType();
						List<String> imgs = new Gson().fromJson(imgUrls, type);
						ImageLoader.getInstance().displayImage(imgs.get(0),
								iv_share, EyuApplication.defaultOptions());
					}
				} catch (Exception e) {
					
				}
			}else{
				img_lyt.setVisibility(View.VISIBLE);
				layout_share.setVisibility(View.GONE);
			}
		}else{
			// Type 5 shows the current user's own name. Content such as "Math#Good#95" is split
			// with limit -1 into the subject "Math", the description "Good" and the score "95".
			// "Math#Good" gives an empty score, and content without '#' leaves the inflated text.
			tv_new_name.setText(EyuPreference.I().getRealName());
			tv_new_content.setVisibility(View.VISIBLE);
			tv_score_desc.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.VISIBLE);
			String content = mArchivesShow.getPublishContent();
			if (!TextUtils.isEmpty(content) && content.contains("#")) {
				String [] scores = content.split("#", -1);
				String subject = scores[0];
				tv_new_content.setText(subject);
				tv_score_desc.setText(scores[1]);
				tv_score.setText(scores.length > 2 ? scores[2] : "");
			}
		}
		// The praise counter counts as liked when the preference entry stored under the post id
		// contains the user's id, or when isClickPraise is set. Liked shows the filled icon with
		// the number. Otherwise it shows the outline icon and replaces a count of 0 or less with
		// "喜欢".
		int count2= mArchivesShow.getPraiseCount();
		String a_praise_new = EyuPreference.I().getString( mArchivesShow.getId(), "");
		tv_new_praise.setText(count2+"");
		if (a_praise_new.contains(EyuPreference.I().getPersonId()) || isClickPraise ) {
			tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_a_praise_full), null, null, null);
		} else {
			if (count2 <= 0) {
				tv_new_praise.setText("喜欢");
			}
			tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_a_praise), null, null, null);
		}
		
		if (isClickPraise) {
			mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);
		}
		
		topLayout.addView(convertView);

		// loadComment(true) renders cached comments without touching the empty label, and
		// loadFromNet then refreshes them from the server. mArchivesShow is non-null here, so its
		// id is the one used.
		loadComment(true);
		loadFromNet(mArchivesShow!=null?mArchivesShow.getId():mId);
	}
	
	private void checkIsContentUrl(){
		
	}
	/**
	 * While false, at most 5 comments are shown. Pull-to-refresh and the view-more click set it
	 * true, and nothing in this class sets it back.
	 */
	private boolean loadMore = false;
	private DetailListView list_comment;
	/**
	 * Reads cached comments for this post, ordered by TopTime then CreateTime, both descending.
	 * Rows with TopTime 1 come before rows with 0, newest first within each group. The post's
	 * comment count is overwritten with the number of cached rows. The empty label is updated only
	 * when fromInit is false. Each call builds a new adapter; with loadMore false, 8 cached
	 * comments show the first 5.
	 */
	private void loadComment(boolean fromInit) {
		String id = mArchivesShow.getId();
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		qb.where(ArchivesCommentDao.Properties.Archives_id.eq(id));
		qb.orderDesc(ArchivesCommentDao.Properties.TopTime,
				ArchivesCommentDao.Properties.CreateTime);
		final List<ArchivesComment> archivesComments = qb.list();
		mArchivesShow.setPublishComment(archivesComments.size());
		if (!fromInit) {
			if (archivesComments.size() == 0) {
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				tv_empty.setVisibility(View.GONE);
			}
		}
		if (loadMore) {
			ArchivesCommentAdapter adapter = new ArchivesCommentAdapter(
					ArchivesDetailActivity.this, archivesComments, isFromAGroupUp);
			list_comment.setAdapter(adapter);
		} else {
			List<ArchivesComment> tempArchivesComments = new ArrayList<ArchivesComment>();
			if (archivesComments.size() > 5) {
				tempArchivesComments.addAll(archivesComments.subList(0, 5));
			} else {
				tempArchivesComments.addAll(archivesComments);
			}
			ArchivesCommentAdapter adapter = new ArchivesCommentAdapter(
					ArchivesDetailActivity.this, tempArchivesComments, isFromAGroupUp);
			list_comment.setAdapter(adapter);
		}
		
	}

	/**
	 * Loads the post's comments from the server. On result "1111", a non-empty list replaces the
	 * cache and an empty list keeps it, then the list is re-rendered. An error re-renders the
	 * cache, and any other result does nothing.
	 */
	private void loadFromNet(String id) {
		ArchivesCommentsManager manager = new ArchivesCommentsManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<ArchivesNewCommentList>() {
			
			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String error) {
				loadComment(false);
			}

			@Override
			public void OnEnd(ArchivesNewCommentList result) {
				if (result != null && "1111".equals(result.getResult())) {
					List<ArchivesNewComment> archivesNewComments= result.getCmlist();
					if (archivesNewComments != null && archivesNewComments.size() != 0) {
						addToArchivesDb(archivesNewComments);
					}
					loadComment(false);
				}
			}
		});
		manager.loadComment(id);
	}

	/**
	 * Deletes every cached row for this post before inserting, so comments removed on the server
	 * also disappear here. TopTime is taken from getIsMaster cast to long, matching the 1/0
	 * ordering key that getComment uses. Archives_id comes from getCommentId, and loadComment
	 * finds only rows whose value equals the post id.
	 */
	private void addToArchivesDb(List<ArchivesNewComment> archivesNewComments) {
		// before insert ,delete all old data
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Archives_id.eq(mArchivesShow.getId()))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		final List<ArchivesComment> archivesComments = new ArrayList<ArchivesComment>();
		for (int i = 0; i < archivesNewComments.size(); i++) {
			ArchivesNewComment archivesNewComment = archivesNewComments.get(i);
			ArchivesComment archivesComment = new ArchivesComment();
			
			archivesComment.setArchives_id(archivesNewComment.getCommentId());
			archivesComment.setContent(archivesNewComment.getContent());
			archivesComment.setCreateTime(archivesNewComment.getCreateTime());
			archivesComment.setCreateUser(archivesNewComment.getCreateUser());
			archivesComment.setId(archivesNewComment.getId());
			archivesComment.setPersonId(archivesNewComment.getPersonId());
			archivesComment.setRealName(archivesNewComment.getRealName());
			archivesComment.setTopTime((long)archivesNewComment.getIsMaster());
			archivesComment.setUserType(archivesNewComment.getUserType());
			archivesComments.add(archivesComment);
		}
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ArchivesCommentDao archivesCommentDao = daoSession.getArchivesCommentDao();
		archivesCommentDao.insertOrReplaceInTx(archivesComments);
	}

	private void initView() {
		// The scroll content is inflated separately and inserted as the first child of the
		// pull-to-refresh view. Its views are found through contentLayout, while the bottom bar
		// views are found on the activity.
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(
				R.layout.archives_detail_activity_content, null);
		contentLayout.setTag("ContentLayout");
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
		mScrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		topLayout = (LinearLayout) contentLayout.findViewById(R.id.item_up);
		list_comment = (DetailListView) contentLayout
				.findViewById(R.id.list_comment);
		list_comment.setEnabled(false);
		tv_empty = (TextView) contentLayout.findViewById(R.id.tv_empty);
		mScrollView.addView(contentLayout, 0, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		et_comment = (EditText) findViewById(R.id.et_comment);
		mCommentSendBtn = (Button) findViewById(R.id.btn_send);
		mBottomLoveIv = (ImageView) findViewById(R.id.archives_detail_love_iv);
		mBottomLoveBtn = (LinearLayout) findViewById(R.id.archives_detail_love_btn);
		mBottomCommentBtn = (LinearLayout) findViewById(R.id.archives_detail_comment_btn);

		// The labels apply to pulling from the end of the scroll view (the proxy's second argument
		// is true).
		ILoadingLayout endLabels = mScrollView.getLoadingLayoutProxy(false,
				true);
		endLabels
				.setPullLabel("滑动加载更多评论");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels
				.setReleaseLabel("放开刷新...");

		contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputMethod();
			}
		});

		// Pull-to-refresh makes no network call. It switches to the full comment list, waits 1 s
		// on a background thread, then re-renders on the UI thread and ends the refresh animation.
		mScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMore = true;
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						loadComment(false);
						mScrollView.onRefreshComplete();
						super.onPostExecute(result);
					}
				}.execute();
			}
		});
		// mArchivesShow is still null here when only an id was passed; loadDetail replaces this
		// listener once the post arrives.
		mBottomLoveBtn.setOnClickListener(new AddPraiseOnClickListener(mArchivesShow));
		// 设置点击弹出输入框事件
		mBottomCommentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertInputMethod();

			}
		});
		//是否直接弹出输入键盘
		if (isFromComment) {
			alertInputMethod();
		}
		// The send button is enabled and styled as active only while the box holds text.
		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_comment.getText().toString().length() != 0) {
					mCommentSendBtn.setEnabled(true);
					mCommentSendBtn
							.setBackgroundResource(R.drawable.comment_send_selector);
					mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
				} else {
					mCommentSendBtn.setEnabled(false);
					mCommentSendBtn
							.setBackgroundResource(R.drawable.comment_send_norml);
					mCommentSendBtn
							.setTextColor(Color.parseColor("#9e9d9d"));
				}
			}
		});
	}
	
	/**
	 * Makes each comma-separated name in str clickable. A span starts at the count of earlier
	 * commas (i) plus the lengths of earlier names: for "Ann,Bo,Cy", Ann covers 0–3, Bo 4–6 and Cy
	 * 7–9. A tap opens the group-up screen for every praise entry with that name, unless the
	 * screen was opened from the group-up screen.
	 */
	private SpannableStringBuilder addClickablePart(String str,final String userType) {
	    SpannableStringBuilder ssb = new SpannableStringBuilder ();
	    ssb.append(str);
	    String[] likeUsers = str.split(",");
	    if (likeUsers.length > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				final String name = likeUsers[i];
				int start = i;
				for (int j = 0; j < i; j++) {
					start += likeUsers[j].length();
				}
			    ssb.setSpan(new ClickableSpan() {
		
			        @Override
			        public void onClick(View widget) {
			        	List<ArchivesPraise> archivesPraises = mArchivesShow.getArchivesPraises();
			    		if (archivesPraises != null) {
			    			for (ArchivesPraise praise : archivesPraises) {
								if (name.equals(praise.getPersonName())) {
									if (!isFromAGroupUp) {
										ArchivesGroupUpActivity.launch(ArchivesDetailActivity.this, praise.getPersonId(),userType, praise.getPersonName());
									} else {
										return;
									}
								}
							}
			    		}
			        }
			        
			        @Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#81be6b"));
						ds.setUnderlineText(false);
					}
			    }, start, start + name.length(), 0);
			}
			return  ssb;
		}
	    return ssb; 
	}
	/**
	 * 弹出输入框
	 */
	private void alertInputMethod() {
		// Swaps the like and comment buttons for the text box and send button. The send button
		// stays disabled until the text watcher sees text. 200 is passed to InputMethodUtil
		// together with the box to focus.
		mBottomLoveBtn.setVisibility(View.GONE);
		mBottomCommentBtn.setVisibility(View.GONE);

		et_comment.setVisibility(View.VISIBLE);
		mCommentSendBtn.setVisibility(View.VISIBLE);
		mCommentSendBtn.setEnabled(false);
		InputMethodUtil.showInputMethod(ArchivesDetailActivity.this,
				et_comment, 200);
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rules as the title-bar back button.
		back();
	}

	@Override
	protected void onDestroy() {
		// back() may already have unregistered this activity, hence the check.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// On send, the keyboard is hidden, addComment runs, and the bottom bar is restored even
		// when addComment rejects the text. View-more switches to the full list, and item_base
		// opens the post's media.
		switch (v.getId()) {
		// 发送评论
		case R.id.btn_send:
			hideInputMethod();
			addComment();
			mBottomLoveBtn.setVisibility(View.VISIBLE);
			mBottomCommentBtn.setVisibility(View.VISIBLE);
			et_comment.setVisibility(View.GONE);
			mCommentSendBtn.setVisibility(View.GONE);
			mScrollView.invalidate();
			break;
		// 点击更多评论
		case R.id.tv_view_more:
			loadMore = true;
			loadComment(false);
			break;
		case R.id.item_base:
			toArchivesDetail();
			break;

		default:
			break;
		}
	}

	/**
	 * 隐藏输入框
	 */
	private void hideInputMethod() {
		// Clears focus first, then hides the keyboard using the comment box's window token.
		et_comment.clearFocus();
		InputMethodManager imm = (InputMethodManager) et_comment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
	}

	private void toArchivesDetail() {
		// Type 1 opens the picture viewer at index 0 and prefers the WebP URL list when it is
		// non-empty. Types 2 and 3 open ArchivesLogDetailActivity with the post as an extra. Other
		// types do nothing.
		int archives_type = mArchivesShow.getContentType();
		Intent intent = null;
		switch (archives_type) {
		case 1:
			String url = mArchivesShow.getPicUrl();
			String webp_url = mArchivesShow.getWebpUrl();
			java.lang.reflect.Type type = new TypeToken<List<String>>() {}.getType();
			Gson gson = new Gson();
			List<String> imgs = gson.fromJson(url, type);
			List<String> webp_imgs = gson.fromJson(webp_url, type);
			ImagePackage imagePackage = new ImagePackage();
			if (webp_imgs == null || webp_imgs.size() == 0) {
				imagePackage.setUrls(imgs);
			}else{
				imagePackage.setUrls(webp_imgs);
			}
			WorkExtraUtil.openPic(this, imagePackage, 0);
			break;
		case 2:
			intent = new Intent(ArchivesDetailActivity.this,
					ArchivesLogDetailActivity.class);
			break;
		case 3:
			intent = new Intent(ArchivesDetailActivity.this,
					ArchivesLogDetailActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			intent.putExtra(ArchivesShow.class.getSimpleName(), mArchivesShow);
			startActivity(intent);
		}
	}

	class JavaScriptInterface {

	}

	private void addComment() {
		// The length limit is checked first, by EduTools character count above 200, and the empty
		// check comes after it.
		final String content = et_comment.getText().toString();
		if (EduTools.getCharacterNum(content) > 200) {
			Toast.makeText(getBaseContext(), "您输入的内容超过了长度限制", Toast.LENGTH_SHORT).show();
			return;
		}

		String contentType = mArchivesShow.getContentType() + "";
		String journeyTemplate = mArchivesShow.getJourneyTemplate();
		
		// Only the first small picture URL goes to the server, or "" when there is none.
		String pic = mArchivesShow.getSmallPicUrl();
		String commentPic = "";
		if (!TextUtils.isEmpty(pic)) {
			java.lang.reflect.Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> pics = new Gson().fromJson(pic, type);
			if (pics != null && pics.size() > 0) {
				commentPic = pics.get(0);
			}
		}
		
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getBaseContext(), R.string.archives_comments_no_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Optimistic send. OnStart clears the box, inserts a placeholder with a random id,
			// raises the count, saves the post and re-renders, so the comment appears before the
			// server replies. On "1111", deleteComment drops the placeholder (count −1) and
			// updateUI inserts the same text under the server id (count +1), a net +1. Result
			// "0000", a non-empty error or any other result removes the placeholder through
			// updateUIFail; "0000" also shows a not-exist toast.
			final ArchivesComment archivesComment = getComment(content);
			ArchivesAddNewCommentsManager manager = new ArchivesAddNewCommentsManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<ArchivesResponse>() {
				
				@Override
				public void OnStart() {
					et_comment.setText("");
					mArchivesCommentDao.insertOrReplace(archivesComment);
					int count = mArchivesShow.getPublishComment();
					count++;
					mArchivesShow.setPublishComment(count);
					mArchivesShowDao.insertOrReplace(mArchivesShow);
					loadComment(false);
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						updateUIFail(archivesComment);
					}
				}

				@Override
				public void OnEnd(ArchivesResponse result) {
					if (result != null && "1111".equals(result.getResult())) {
						Toast.makeText(getBaseContext(), R.string.archives_publish_succeed,
								Toast.LENGTH_SHORT).show();
						// 将假数据删除
						deleteComment(archivesComment);
						updateUI(result.getId(), content);
						loadComment(false);
					} else if (result != null && "0000".equals(result.getResult())) {
						updateUIFail(archivesComment);
						Toast.makeText(getBaseContext(), R.string.archives_publish_not_exist,
								Toast.LENGTH_SHORT).show();
					} else {
						updateUIFail(archivesComment);
					}
				}
			});
			// The publisher id is sent as the first element of its JSON array when that parses to
			// a non-empty list; otherwise the raw string is sent.
			java.lang.reflect.Type type = new TypeToken<List<String>>() {}.getType();
			String publishId = mArchivesShow.getPublisherId();
			List<String> ids = new Gson().fromJson(publishId, type);
			if (ids != null && ids.size() != 0) {
				publishId = ids.get(0);
			}
			
			manager.addComment(content, mArchivesShow.getId(),contentType,journeyTemplate,commentPic,EyuPreference.I().getUserType(),publishId);
		}
	}

	private ArchivesComment getComment(String content) {
		// The placeholder gets a random UUID so it can later be found and deleted by id. The
		// create time uses the same Relative_time offset as chat messages. TopTime is 1 when the
		// stored user is a master, which sorts the comment with the other TopTime 1 rows in
		// loadComment.
		ArchivesComment archivesComment = new ArchivesComment();
		archivesComment.setArchives_id(mArchivesShow.getId());
		archivesComment.setContent(content);
		long relative_time = EyuPreference.I().getLong("Relative_time", 0); 
		archivesComment.setCreateTime(System.currentTimeMillis()
				- relative_time);
		archivesComment.setCreateUser(EyuPreference.I().getAccount());
		archivesComment.setHeadPic("");
		archivesComment.setId(UUID.randomUUID().toString());
		JyUser jyUser = ((JyUser) EyuApplication.I.readObject("eyu.user"));
		if(jyUser.isMaster()){
			archivesComment.setTopTime(1l);
		}else{
			archivesComment.setTopTime(0l);
		}
		archivesComment.setPersonId(EyuPreference.I().getPersonId());
		archivesComment.setRealName(EyuPreference.I().getRealName());
		archivesComment.setUserType(EyuPreference.I()
				.getUserType());
		return archivesComment;
	}

	/**
	 * 删除评论，用在发表评论结束后
	 * 
	 * @param archivesComment
	 */
	private void deleteComment(ArchivesComment archivesComment) {
		// Removes the placeholder row by id and lowers the saved comment count. It runs on success
		// just before updateUI re-adds the comment under the server id.
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Id.eq(archivesComment.getId()))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		int count = mArchivesShow.getPublishComment();
		count--;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);
	}

	/**
	 * 回复评论失败后调用
	 * 
	 * @param archivesComment
	 */
	private void updateUIFail(ArchivesComment archivesComment) {
		// Undoes the optimistic insert by deleting the placeholder and lowering the count, then
		// saves and posts the post. The list is re-rendered after 200 ms. The ArchivesShowMsg of
		// type 1 also reaches this activity's own onEventMainThread, which re-renders again.
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Id.eq(archivesComment.getId()))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		int count = mArchivesShow.getPublishComment();
		count--;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);

		// 刷新列表界面
		EventBus.getDefault().post(mArchivesShow);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadComment(false);
			}
		}, 200);
		
		EventBus.getDefault().post(new ArchivesShowMsg(1, mArchivesShow));
	}
	
	private void updateUI(String id, String content) {
		// Same fields as getComment, but keyed by the server id; insertOrReplace overwrites any
		// cached row that already has that id.
		ArchivesComment archivesComment = new ArchivesComment();
		archivesComment.setArchives_id(mArchivesShow.getId());
		archivesComment.setContent(content);
		long relative_time = EyuPreference.I().getLong("Relative_time", 0); 
		archivesComment.setCreateTime(System.currentTimeMillis()
				- relative_time);
		archivesComment.setCreateUser(EyuPreference.I().getAccount());
		archivesComment.setHeadPic("");
		archivesComment.setId(id);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user.isMaster()) {
			archivesComment.setTopTime(1l);
		}else{
			archivesComment.setTopTime(0l);
		}
		archivesComment.setPersonId(EyuPreference.I().getPersonId());
		archivesComment.setRealName(EyuPreference.I().getRealName());
		archivesComment.setUserType(EyuPreference.I()
				.getUserType());
		mArchivesCommentDao.insertOrReplace(archivesComment);
		int count = mArchivesShow.getPublishComment();
		count++;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);
		
	}
	
	/**
	 * 点赞成功发送广播
	 * @param archivesShowId
	 * @param count
	 */
	private void sendPraiseReceiver(final String archivesShowId,final int count){
		// Broadcasts the post id and praise count 500 ms later under the
		// SEND_PRAISE_SUCCESS_RECEIVER action, for receivers registered elsewhere in the app.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent("net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
				intent.putExtra("ArchivesShowId", archivesShowId);
				intent.putExtra("PraiseCount", count);
				mContext.sendBroadcast(intent);
			}
		}, 500);
	}
	
	/**
	 * Click handler for the bottom like button. It keeps the post it was built with, so it must be
	 * recreated whenever mArchivesShow is replaced, as loadDetail does.
	 */
	class AddPraiseOnClickListener implements OnClickListener {
		private ArchivesShow mArchivesShow;

		public AddPraiseOnClickListener(ArchivesShow archivesShow) {
			mArchivesShow = archivesShow;
		}

		@Override
		public void onClick(View v) {
			String a_praise = EyuPreference.I().getString(
					mArchivesShow.getId(), "");
			// A praise is sent only when the preference entry under the post id lacks the user's
			// id and isClickPraise is false; otherwise a toast reports the earlier praise.
			if (!a_praise.contains(EyuPreference.I().getPersonId()) && !isClickPraise){
				mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);
				mBottomLoveIv.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.anim_small));
				ArchivesAddPraiseManager manager = new ArchivesAddPraiseManager();
				manager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {
					
					@Override
					public void OnStart() {
							// Optimistic praise: the user's id is stored in the preference under
							// the post id, a praise entry is appended (creating the list if null),
							// and updateUISuccess raises the count on screen.
							EyuPreference.I().putString(mArchivesShow.getId(),
									EyuPreference.I().getPersonId());
							ArchivesPraise praise = new ArchivesPraise();
							praise.setArchives_id(mArchivesShow.getId());
							praise.setPersonId(EyuPreference.I().getPersonId());
							praise.setPersonName(EyuPreference.I().getRealName());
							if (mArchivesShow.getArchivesPraises() != null) {
								mArchivesShow.getArchivesPraises().add(praise );
							}else{
								List<ArchivesPraise> praises = new ArrayList<ArchivesPraise>();
								praises.add(praise );
								mArchivesShow.setArchivesPraises(praises);
							}
							updateUISuccess(mArchivesShow);
					}

					@Override
					public void OnError(String error) {
						if (!TextUtils.isEmpty(error)) {
							// Rollback: clears the preference entry, removes the user's first
							// praise entry, lowers the count by one and resets the views. The
							// ArchivesShowMsg of type 0 posted below also reaches this activity's
							// onEventMainThread.
							EyuPreference.I().putString(mArchivesShow.getId(),
									"");
							List<ArchivesPraise> praises = mArchivesShow.getArchivesPraises();
							for (int i = 0; i < praises.size(); i++) {
								if (EyuPreference.I().getPersonId().equals(praises.get(i).getPersonId())){
									praises.remove(i);
									mArchivesShow.setPraiseCount(mArchivesShow.getPraiseCount()-1);
									break;
								}
								}
							updateUIFail(mArchivesShow);
							EventBus.getDefault().post(mArchivesShow);
							EventBus.getDefault().post(new ArchivesShowMsg(0, mArchivesShow));
						}
					}

					@Override
					public void OnEnd(BaseResponse result) {
						// On "1111" the post is saved and announced, then the count is broadcast.
						// Any other result runs OnError with non-empty text, so the rollback
						// happens, followed by a toast.
						if (result != null && "1111".equals(result.getResult())) {
							updateUI(mArchivesShow);
							
							sendPraiseReceiver(mArchivesShow.getId(),mArchivesShow.getPraiseCount());
						} else{
							// 点赞失败
							OnError("点赞失败！");
							Toast.makeText(mContext, "点赞失败！", Toast.LENGTH_SHORT).show();
						} 
					}
				});
				// The publisher id and first small picture are extracted as in addComment;
				// personId stays "" when the id array is empty or fails to parse into a list.
				java.lang.reflect.Type type = new TypeToken<List<String>>() {}.getType();
				String personId = "";
				String publishId = mArchivesShow.getPublisherId();
				List<String> ids = new Gson().fromJson(publishId, type);
				if (ids != null && ids.size() != 0) {
					personId = ids.get(0);
				}
				
				String pic = mArchivesShow.getSmallPicUrl();
				String commentPic = "";
				if (!TextUtils.isEmpty(pic)) {
					
					List<String> pics = new Gson().fromJson(pic, type);
					if (pics != null && pics.size() > 0) {
						commentPic = pics.get(0);
					}
				}
				
				manager.addPraise(mArchivesShow.getGrade(),mArchivesShow.getId(), mArchivesShow.getPublisherChildId(), personId, EyuPreference.I().getRealName(),commentPic,EyuPreference.I().getUserType());
			
			}else{
				Toast.makeText(mContext, "您已经点过赞了", Toast.LENGTH_SHORT).show();
			}
		}

		private void updateUI(ArchivesShow archivesShow) {
			// 更新数据
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
			// Saves the post with its new praise list and count, then posts ArchivesUtil's notify
			// bundle so list screens reload.
			archivesShowDao.insertOrReplace(archivesShow);
			EventBus.getDefault().post(ArchivesUtil.getNotifyBundle());

		}

	}
	private void updateUISuccess(ArchivesShow archivesShow) {
		// Raises the in-memory count by one, shows the filled icons, and appends the user's real
		// name to the praiser line, with a comma when the line is non-empty.
		int count = archivesShow.getPraiseCount();
		archivesShow.setPraiseCount(count+1);
		tv_new_praise.setText(""+archivesShow.getPraiseCount());
		tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.ic_a_praise_full), null, null, null);
		mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);
		
		String name = tv_praise_name.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			tv_praise_name.setText(name +","+EyuPreference.I().getRealName());
		}else{
			tv_praise_name.setText(EyuPreference.I().getRealName());
		}
		
	}
	private void updateUIFail(ArchivesShow archivesShow) {
		// Shows the count, or "喜欢" when it is 0 or less, with the outline icons. The user's name
		// is removed from the praiser line: when a comma is present ",Name" is removed, so
		// "Ann,Bo" with user Bo becomes "Ann"; otherwise the name alone goes, so "Bo" becomes "".
		int count = archivesShow.getPraiseCount();
		if (count > 0) {
			tv_new_praise.setText(""+archivesShow.getPraiseCount());
		}else{
			tv_new_praise.setText("喜欢");
		}
			tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_a_praise), null, null, null);
			mBottomLoveIv.setImageResource(R.drawable.archives_detail_love_no);
		
		String name = tv_praise_name.getText().toString();
		if (name.contains(",")) {
			tv_praise_name.setText(name.replace(","+EyuPreference.I().getRealName(), ""));
		}else{
			tv_praise_name.setText(name.replace(EyuPreference.I().getRealName(), ""));
		}
	}
	
	/**
	 * EventBus delivers this on the main thread and only acts on events for the post shown here.
	 * Type 0 removes the user's praise entry, lowers the count and resets the praise views; any
	 * other type re-renders the comments.
	 */
	public void onEventMainThread(ArchivesShowMsg msg) {
		ArchivesShow archivesShow = msg.getArchivesShow();
		if (archivesShow != null && archivesShow.getId().equals(mArchivesShow.getId())) {
			int type = msg.getType();
			if (type == 0) {
				List<ArchivesPraise> praises = mArchivesShow.getArchivesPraises();
				for (int i = 0; i < praises.size(); i++) {
					if (EyuPreference.I().getPersonId().equals(praises.get(i).getPersonId())){
						praises.remove(i);
						mArchivesShow.setPraiseCount(mArchivesShow.getPraiseCount()-1);
						break;
					}
					}
				updateUIFail(mArchivesShow);
			}else{
				loadComment(false);
			}
		}
	}
	
	private void startGroupUpActivity(){
		// Opens the publisher's group-up screen unless the screen came from there, or the raw
		// publisher id equals the JSON text ["88888888"] built below.
		if (!isFromAGroupUp) {
			List<String> adminIdList = new ArrayList<String>();
			adminIdList.add("88888888");
			String adminId = new Gson().toJson(adminIdList);
			if (!mArchivesShow.getPublisherId().equals(adminId)) {
				ArchivesGroupUpActivity.launch(mContext, mArchivesShow);
			}
		}
	}
	
	/**
	 * Deletes the comment with this id from the cache, lowers and saves the count, posts the post,
	 * and re-renders the list 500 ms later.
	 */
	public void deleteCommentSucuss(String id) {
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Id.eq(id))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		
		int count = mArchivesShow.getPublishComment();
		count--;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);

		EventBus.getDefault().post(mArchivesShow);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadComment(false);
			}
		}, 500);
	}
	
	/**
	 * Injects the image click script after every page load, because each load builds a new DOM,
	 * and turns automatic image loading on if it is off.
	 */
	public class WebViewClientBase extends WebViewClient {
		
		
		public WebViewClientBase(){
			
		}
		
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        addImageClickListner(); 
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
	    }

	}
}
