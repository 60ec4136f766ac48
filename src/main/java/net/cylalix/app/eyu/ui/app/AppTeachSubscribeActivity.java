/*
 * Lists article columns, each with a checkbox showing whether the user is subscribed. The list is
 * fetched once from TEACH_GETARTICLETYPELIST with the person id and real user type. Each checkbox
 * tap goes through PublicSubscribedDetailActivity.postSubscription. On success the column's flag
 * is updated and mChanged is set, and a new subscription is also announced. finish sets RESULT_OK
 * only when something changed, so the caller reloads only then.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 订阅栏目：列出全部栏目（TEACH_GETARTICLETYPELIST）和是否已订阅，勾选即订阅或取消
 * （TEACH_SUBSCRIBEARTICLE / TEACH_UNSUBSCRIBEARTICLE，参数同公众号详情）。有改动时以
 * RESULT_OK 返回，栏目页据此重新加载。
 */
public class AppTeachSubscribeActivity extends BaseActivity {

	private List<ArticleType> mArticleTypes = new ArrayList<ArticleType>();
	private SubscribeAdapter mAdapter;
	/**
	 * Set only after a successful request and never reset, so a subscribe followed by an
	 * unsubscribe still counts as a change.
	 */
	private boolean mChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_subscribe);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("订阅");
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new SubscribeAdapter();
		listView.setAdapter(mAdapter);
		loadArticleTypes();
	}

	@Override
	public void finish() {
		// Back and the title button both go through finish, so either one reports the change. With
		// no change, the default cancelled result stands.
		if (mChanged) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	private AjaxParams baseParams() {
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		// Sends the real user type.
		params.put("userType", EyuPreference.I().getRealType());
		return params;
	}

	private void loadArticleTypes() {
		new FinalHttp().post(HttpActions.TEACH_GETARTICLETYPELIST, baseParams(), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				List<ArticleType> list = null;
				// An empty reply or malformed JSON leaves the list null, which shows "暂无栏目" and
				// keeps the previous rows.
				if (!TextUtils.isEmpty(t)) {
					try {
						list = new Gson().fromJson(t, new TypeToken<List<ArticleType>>() {
						}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				if (list == null || list.isEmpty()) {
					Toast.makeText(AppTeachSubscribeActivity.this, "暂无栏目", Toast.LENGTH_SHORT).show();
					return;
				}
				// The list is refilled in place, since the adapter reads this field directly.
				mArticleTypes.clear();
				mArticleTypes.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(AppTeachSubscribeActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The box already shows the new state; a failed request puts it back. */
	private void subscribe(final ArticleType articleType, final boolean subscribe) {
		PublicSubscribedDetailActivity.postSubscription(articleType, subscribe, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The model changes only on success, so the flag always matches the server's last
				// confirmed state.
				articleType.setIsSubscribe(subscribe);
				mChanged = true;
				if (subscribe) {
					// Only a new subscription is announced; unsubscribing is not.
					PublicSubscribedDetailActivity.announceSubscription(articleType);
				}
				mAdapter.notifyDataSetChanged();
				Toast.makeText(AppTeachSubscribeActivity.this, subscribe ? "订阅成功" : "已取消订阅",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The flag is unchanged, so redrawing rebinds the box from it and puts it back.
				mAdapter.notifyDataSetChanged();
				Toast.makeText(AppTeachSubscribeActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	class SubscribeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mArticleTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mArticleTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused here, unlike in the other lists, so every field, the checked state
			// and the listener are all set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(AppTeachSubscribeActivity.this)
						.inflate(R.layout.app_choose_memember_childitem, null);
			}
			final ArticleType articleType = mArticleTypes.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			name.setText(articleType.getArticleTypeName());
			desc.setText(articleType.getArticleTitle());
			ImageLoader.getInstance().displayImage(articleType.getArticleSubImage(), headimg,
					EyuApplication.defaultOptions());
			// Always set from the model, so a reused row never keeps the previous column's state.
			cb.setChecked(articleType.getIsSubscribe());
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled, so isChecked gives the requested state.
					subscribe(articleType, ((CheckBox) v).isChecked());
				}
			});
			return convertView;
		}
	}
}
