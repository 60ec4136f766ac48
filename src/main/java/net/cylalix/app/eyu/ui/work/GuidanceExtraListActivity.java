/*
 * Lists guidance materials passed in as a serialized list and opens a tapped item's file URL with
 * whatever app handles ACTION_VIEW. launch packs the list into the intent, and onCreate reads it
 * back and builds the view only when it is present. The item listener maps a row position back to
 * the same list the adapter shows. An empty URL and the lack of a handling app both end in the
 * same toast.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.adapter.GuidanceListAdapter;

/**
 * 
 * 导学素材列表
 *
 */
public class GuidanceExtraListActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String EXTRA_LIST = "extra_list";
	
	private TextView mTitTextView;
	private ImageButton mLeftbButton;
	private ListView mListView;
	private GuidanceListAdapter mGuidanceListAdapter;
	private List<NewWorkExtraBean>mExtraList;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.guidance_extra_list);
		
		// If the extra is missing, the view is never bound, leaving the back button without a
		// listener.
		mExtraList = (List<NewWorkExtraBean>)getIntent().getSerializableExtra(EXTRA_LIST);
		if (mExtraList != null) {
			initView();
		}
	}
	
	private void initView() {
		mTitTextView = (TextView)findViewById(R.id.title);
		mTitTextView.setText("导学素材");
		mLeftbButton = (ImageButton)findViewById(R.id.leftBtn);
		mLeftbButton.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.extra_list);
		mGuidanceListAdapter = new GuidanceListAdapter(this, mExtraList);
		mListView.setAdapter(mGuidanceListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mExtraList directly, which matches the rows because the adapter
				// was built from this same list.
				NewWorkExtraBean extraBean = mExtraList.get(position);
				String preview_url = extraBean.getFileUrl();
				if (TextUtils.isEmpty(preview_url)) {
					Toast.makeText(GuidanceExtraListActivity.this, "暂无预览", Toast.LENGTH_SHORT).show();
				} else {
					openBrowser(preview_url);
				}
			}
		});
	}
	
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "暂无预览", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		}
	}
	
	
	/**
	 * The cast requires a List that is also Serializable, such as ArrayList.
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	public static void launch(Context context, List<NewWorkExtraBean>extraBeans) {
		Intent intent = new Intent(context, GuidanceExtraListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_LIST, (Serializable)extraBeans);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
