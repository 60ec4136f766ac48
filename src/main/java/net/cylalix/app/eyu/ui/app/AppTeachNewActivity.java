/*
 * Shows the article categories as a grid, with an extra "add" cell at the end that opens the
 * subscription screen. onCreate titles the screen by user type and logs an analytics event, then
 * loadAppTeach fetches the categories and setupGridAdapter builds the grid. Tapping a category
 * opens AppTeachListActivity with "title_name" and "kindId", which puts that screen in category
 * mode. Returning from the subscription screen with RESULT_OK fetches the categories again.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.adapter.AppTeachGridAdapter;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachArcticleListManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.RandomUtils;

/**
 * 最新
 * */
public class AppTeachNewActivity extends BaseActivity {

	private JyUser jyUser;

	private ImageButton leftBtn;
	private TextView title;

	private GridView gridView;

	/**
	 * Request code for AppTeachSubscribeActivity, matched in onActivityResult.
	 */
	public static final int CODE = 4368;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_new_activity);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		initView();
		loadAppTeach();
	}

	private void initTitle() {
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) this.findViewById(R.id.title);
		String type = jyUser.getUsertype();
		// Only usertypes "1" and "2" get a title and an event; any other type leaves the title
		// untouched and logs nothing.
		if (type.equals("1")) {
			title.setText("教师发展");
			// 用来统计Event的次数和每个event所附带的参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("usertype", EyuPreference.I().getUserType());
			MobclickAgent.onEvent(this, "action_teacher", map);
		} else if (type.equals("2")) {
			title.setText("教子有方");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("usertype", EyuPreference.I().getUserType());
			MobclickAgent.onEvent(this, "action_child", map);
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridView1);
	}

	private void loadAppTeach() {
		final AppTeachArcticleListManager manager = new AppTeachArcticleListManager();
		// OnStart shows the progress dialog and OnEnd dismisses it. OnError shows a toast only for
		// a non-empty message.
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<ArticleType>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<ArticleType> articleTypeList) {
				dismissdialog();
				if (articleTypeList != null) {
					setupGridAdapter(articleTypeList);
				}
			}
		});

		manager.loadArticleList();
	}

	private void setupGridAdapter(List<ArticleType> mArticleTypeList) {

		// Copying keeps the appended add cell out of the list the manager returned. The add cell
		// is always last.
		List<ArticleType> mList = new ArrayList<ArticleType>();
		mList.addAll(mArticleTypeList);
		ArticleType mArticleType = new ArticleType();
		mArticleType.setIsAdd(true);
		mList.add(mArticleType);

		// The random values are derived from the category count before the add cell; with 6
		// categories the call is getRandom(6, 3).
		int seed = mArticleTypeList.size();
		AppTeachGridAdapter adapter = new AppTeachGridAdapter(this, mList,
				RandomUtils.getRandom(seed, seed / 2));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ArticleType articleType = (ArticleType) (((Adapter) parent
						.getAdapter()).getItem(position));
				// The add cell is the only item flagged isAdd, so it alone opens the subscription
				// screen.
				if (articleType.getIsAdd()) {
					Intent addIntent = new Intent(AppTeachNewActivity.this,
							AppTeachSubscribeActivity.class);
					AppTeachNewActivity.this.startActivityForResult(addIntent,
							CODE);

				} else {
					Intent intent = new Intent(AppTeachNewActivity.this,
							AppTeachListActivity.class);
					intent.putExtra("title_name",
							articleType.getArticleTypeName());
					intent.putExtra("kindId", articleType.getArticleTypeId());
					AppTeachNewActivity.this.startActivity(intent);
				}

			}

		});

	}

	/*************************** AppTeachSubscribeActivity 启动回调 *****************************/
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// The grid reloads only when both the request code and RESULT_OK match; a cancelled
		// subscription screen leaves it as it is.
		if (arg1 == RESULT_OK && arg0 == CODE) {
			loadAppTeach();
		}
	}

}
