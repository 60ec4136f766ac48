/*
 * Shows one article loaded by id and type through AppTeachDetailManager, and records a view once
 * the article arrives. The loaded detail supplies the text fields, the picture link and the praise
 * count, and it is passed to the comment screen. Until it arrives, taps on comment and praise are
 * ignored. The comment button is kept in a static field so that setview can change its count
 * without a reference to this activity; onCreate sets the field and onDestroy clears it.
 * Collecting is offered only when "isfrom" is false.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachAddColManager;
import net.cylalix.app.eyu.manager.AppTeachDetailManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.ImagePraiseActivity;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 文章详情：extra "id"（文章 id）、"type"（分享来的文章带发送者的用户类型）、"isfrom"（从我的收藏
 * 打开时为 true，不再显示收藏）。显示标题、时间、浏览次数和正文，记一次浏览，可点赞、收藏、
 * 看图、进评论页；评论页取到评论数后经 setview 更新这里的评论按钮。
 */
public class AppTeachDetailActivity extends BaseActivity implements View.OnClickListener {

	/** The comment button of the open detail screen, for setview. */
	private static TextView sCommentBtn;

	private String mId;
	private String mType;
	private AppTeachDetail mAppTeachDetail;

	private TextView mTitleTv;
	private TextView mTimeTv;
	private TextView mViewTv;
	private TextView mPicTv;
	private TextView mPraiseTv;
	private WebView mContentWeb;

	/**
	 * Shows the comment count on the open detail screen; does nothing when none is open.
	 */
	public static void setview(String count) {
		if (sCommentBtn != null) {
			sCommentBtn.setText("评论(" + count + ")");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_detail);
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		// Defaults to false, so the collect button is set up unless the caller passes true.
		boolean fromCollection = getIntent().getBooleanExtra("isfrom", false);

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		Button collectBtn = (Button) findViewById(R.id.rightBtn2);
		// When opened from the collection, the button is left as the layout defines it and has no
		// listener.
		if (!fromCollection) {
			collectBtn.setVisibility(View.VISIBLE);
			collectBtn.setText("收藏");
			collectBtn.setOnClickListener(this);
		}
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mViewTv = (TextView) findViewById(R.id.tv_is_view);
		mPicTv = (TextView) findViewById(R.id.tv_pic);
		mPicTv.setOnClickListener(this);
		mContentWeb = (WebView) findViewById(R.id.web_content);
		// The static field now points at this screen, so setview updates it.
		sCommentBtn = (TextView) findViewById(R.id.btn_comment);
		sCommentBtn.setOnClickListener(this);
		mPraiseTv = (TextView) findViewById(R.id.btn_praise);
		mPraiseTv.setOnClickListener(this);
		loadDetail();
	}

	@Override
	protected void onDestroy() {
		// With two detail screens open, the later onCreate wins the field, and destroying either
		// screen clears it.
		sCommentBtn = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn2:
			addCollection();
			break;
		case R.id.btn_comment:
			// Taps that come before the detail has loaded are ignored.
			if (mAppTeachDetail != null) {
				Intent intent = new Intent(this, AppTeachCommentsActivity.class);
				intent.putExtra(AppTeachDetail.class.getSimpleName(), mAppTeachDetail);
				intent.putExtra("type", mType);
				startActivity(intent);
			}
			break;
		case R.id.btn_praise:
			if (mAppTeachDetail != null) {
				praise();
			}
			break;
		case R.id.tv_pic:
			Intent picIntent = new Intent(this, ImagePraiseActivity.class);
			// Passes the loaded detail and starts the viewer at the first image.
			picIntent.putExtra("appteach", mAppTeachDetail);
			picIntent.putExtra("index", 0);
			startActivity(picIntent);
			break;
		default:
			break;
		}
	}

	private void loadDetail() {
		AppTeachDetailManager manager = new AppTeachDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppTeachDetail>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				Toast.makeText(AppTeachDetailActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(AppTeachDetail result) {
				dismissdialog();
				// A null result leaves the screen empty, and comment and praise stay inert.
				if (result == null) {
					Toast.makeText(AppTeachDetailActivity.this, "文章不存在或已删除", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stored before setupView and addBrowse, since both read it.
				mAppTeachDetail = result;
				setupView();
				addBrowse();
			}
		});
		manager.loadAppTeachDetail(mId, mType);
	}

	private void setupView() {
		mTitleTv.setText(mAppTeachDetail.getTitle());
		mTimeTv.setText(mAppTeachDetail.getPublicTime());
		mViewTv.setText(mAppTeachDetail.getIsView() + "次浏览");
		mPraiseTv.setText("赞(" + mAppTeachDetail.getIsGood() + ")");
		// The picture link is shown only when there is at least one image, and its label gives the
		// count.
		if (mAppTeachDetail.getImgList() != null && !mAppTeachDetail.getImgList().isEmpty()) {
			mPicTv.setVisibility(View.VISIBLE);
			mPicTv.setText("查看图片(" + mAppTeachDetail.getImgList().size() + ")");
		}
		String content = mAppTeachDetail.getContent();
		if (!TextUtils.isEmpty(content)) {
			// The HTML body is loaded with a null base URL and UTF-8 encoding.
			mContentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			mContentWeb.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	}

	/** 记一次浏览（足迹），不等结果 */
	private void addBrowse() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mAppTeachDetail.getId());
		params.put("personId", EyuPreference.I().getPersonId());
		// No listener is set, so the result is ignored.
		new AppTeachAddColManager().addBroser(params);
	}

	/** 点赞；回复 "1" 为成功，"0" 为已赞过，"2" 为文章不存在 */
	private void praise() {
		AjaxParams params = new AjaxParams();
		params.put("id", mAppTeachDetail.getId());
		// The person id is sent as userName.
		params.put("userName", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getUserType());
		new FinalHttp().post(HttpActions.TEACH_PRAISE_T_NEW, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if ("1".equals(t)) {
					// Shows the loaded count plus one; for example, 5 becomes "赞(6)". The stored
					// count is not updated, so later replies of "1" still show 6.
					mPraiseTv.setText("赞(" + (mAppTeachDetail.getIsGood() + 1) + ")");
					Toast.makeText(AppTeachDetailActivity.this, R.string.app_teach_praise_succeed, Toast.LENGTH_SHORT).show();
				} else if ("2".equals(t)) {
					Toast.makeText(AppTeachDetailActivity.this, R.string.app_teach_praise_not_exist, Toast.LENGTH_SHORT).show();
				} else {
					// Any reply other than "1" or "2", including "0", shows the failed message.
					Toast.makeText(AppTeachDetailActivity.this, R.string.app_teach_praise_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(AppTeachDetailActivity.this, "你的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 收藏；回复 "1" 为成功 */
	private void addCollection() {
		AppTeachAddColManager manager = new AppTeachAddColManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				Toast.makeText(AppTeachDetailActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only the reply "1" counts as success.
				if ("1".equals(result)) {
					Toast.makeText(AppTeachDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppTeachDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Uses the id from the intent, not the loaded detail, so collecting works even before the
		// article has loaded.
		manager.addCollection(mId, EyuPreference.I().getPersonId());
	}
}
