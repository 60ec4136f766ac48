/*
 * Shows one public account, passed in as the "articleType" extra. onCreate binds the views from
 * that object, then loadDetail fetches the description and both switch states. The request URL
 * depends on the user type. A tap on either box posts its new state at once. The callback from
 * toggled shows a toast, and on failure it flips the box back. The static helpers build the
 * account's request parameters, post a subscribe or unsubscribe, and announce a new subscription
 * on EventBus, so other screens can do the same.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 公众号详情: one public account (the "articleType" extra). Shows its description, lets the user
 * subscribe or unsubscribe and turn its messages on or off, and opens its pushed articles. The
 * detail request answers a JSON object with "describe", "isSubscribe" and "isSendMsg".
 */
public class PublicSubscribedDetailActivity extends BaseActivity implements View.OnClickListener {

	private ArticleType mArticleType;
	private TextView describe;
	private CheckBox subscribeBox;
	private CheckBox receiveBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_subscribed_detail_view);
		mArticleType = (ArticleType) getIntent().getSerializableExtra("articleType");
		// The screen closes without an account, and the return keeps the rest of onCreate from
		// using the null value.
		if (mArticleType == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(mArticleType.getArticleTypeName());
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(mArticleType.getArticleSubImage(),
				(ImageView) findViewById(R.id.riv), EyuApplication.defaultOptions());
		((TextView) findViewById(R.id.name)).setText(mArticleType.getArticleTypeName());
		describe = (TextView) findViewById(R.id.describe);
		subscribeBox = (CheckBox) findViewById(R.id.subscribeBox);
		// The box shows the passed state until the detail answer, if any, replaces it.
		subscribeBox.setChecked(mArticleType.getIsSubscribe());
		subscribeBox.setOnClickListener(this);
		receiveBox = (CheckBox) findViewById(R.id.receiveBox);
		receiveBox.setOnClickListener(this);
		findViewById(R.id.check_history_message).setOnClickListener(this);
		// Runs after every view is bound, since its callback writes into describe and both boxes.
		loadDetail();
	}

	/** The parameters of the requests about one public account: the user and the account. */
	public static AjaxParams accountParams(ArticleType articleType) {
		AjaxParams params = new AjaxParams();
		// These requests send the real type, while loadDetail chooses its URL by getUserType.
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", articleType.getArticleTypeId());
		return params;
	}

	/** Subscribes to the account or unsubscribes from it (also for AppTeachSubscribeActivity). */
	public static void postSubscription(ArticleType articleType, boolean subscribe, AjaxCallBack<String> callBack) {
		// True posts to the subscribe action and false to the unsubscribe one, with the same
		// parameters.
		String url = subscribe ? HttpActions.TEACH_SUBSCRIBEARTICLE : HttpActions.TEACH_UNSUBSCRIBEARTICLE;
		new FinalHttp().post(url, accountParams(articleType), callBack);
	}

	/** Tells the message list of a new subscription: it shows a welcome row of the subscription accounts. */
	public static void announceSubscription(ArticleType articleType) {
		Bundle bundle = new Bundle();
		// The "subcribe" key set to "1", with the account, is posted as a Bundle on the default
		// EventBus.
		bundle.putString("subcribe", "1");
		bundle.putSerializable("articleType", articleType);
		EventBus.getDefault().post(bundle);
	}

	private void loadDetail() {
		// Parents and students read the parent columns; teachers and educators the teacher ones.
		String userType = EyuPreference.I().getUserType();
		// Any other user type, or none, takes the teacher URL.
		String url = UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)
				? HttpActions.GET_PUB_DETAIL_PARENT : HttpActions.GET_PUB_DETAIL_TEACHER;
		showDialog();
		new FinalHttp().post(url, accountParams(mArticleType), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				// An empty answer leaves the states set in onCreate, and describe keeps its layout
				// text.
				if (TextUtils.isEmpty(t)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(t);
					String text = json.optString("describe");
					describe.setText(TextUtils.isEmpty(text) ? "暂无介绍" : text);
					// A missing isSubscribe keeps the box as it is; a missing isSendMsg leaves
					// receiveBox checked.
					subscribeBox.setChecked(json.optBoolean("isSubscribe", subscribeBox.isChecked()));
					receiveBox.setChecked(json.optBoolean("isSendMsg", true));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				ToastUtil.showToast(PublicSubscribedDetailActivity.this, "加载失败，请稍后再试");
			}
		});
	}

	/**
	 * The answer to a toggle. The box already shows the new state; a failed request puts it back.
	 */
	private AjaxCallBack<String> toggled(final CheckBox box, final String okText) {
		return new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// Copies the subscribe box into the account after either toggle, so the account
				// handed on matches the screen.
				mArticleType.setIsSubscribe(subscribeBox.isChecked());
				// Only a new subscription is announced; unsubscribing and message toggles are not.
				if (box == subscribeBox && box.isChecked()) {
					announceSubscription(mArticleType);
				}
				ToastUtil.showToast(PublicSubscribedDetailActivity.this, okText);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The click had already flipped the box, so a failure turns it back.
				box.setChecked(!box.isChecked());
				ToastUtil.showToast(PublicSubscribedDetailActivity.this, "操作失败");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.subscribeBox:
			// A CheckBox toggles before its click listener runs, so isChecked is the state asked
			// for: checked subscribes, unchecked unsubscribes.
			postSubscription(mArticleType, subscribeBox.isChecked(),
					toggled(subscribeBox, subscribeBox.isChecked() ? "订阅成功" : "已取消订阅"));
			break;
		case R.id.receiveBox:
			AjaxParams params = accountParams(mArticleType);
			// "1" asks to receive the account's messages and "0" to stop them.
			params.put("isSend", receiveBox.isChecked() ? "1" : "0");
			new FinalHttp().post(HttpActions.IS_RECEIVE_PUB_MES, params, toggled(receiveBox,
					receiveBox.isChecked() ? "已接收消息" : "已不再接收消息"));
			break;
		case R.id.check_history_message:
			Intent intent = new Intent(this, AppTeachPushActivity.class);
			intent.putExtra("articleType", mArticleType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
