/*
 * Shows the article types the server returns for the current user and opens a detail screen for
 * the one tapped. onActivityCreated reads the cached user and calls initUI. initUI wires the list
 * and the empty view and starts loadSubscribe. That POST's JSON reply is parsed into articleTypes
 * and handed to setupUI, which installs a ListAdapter over it. The empty view's load listener
 * reruns loadSubscribe, so tapping it retries a failed load; one instance is kept in a static
 * field until its view is destroyed.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 公众号列表
 */
public class TabPublicNumFragment extends BaseFragment {
	private ListView listview;
	private ListAdapter adapter;
	private List<ArticleType> articleTypes;
	private EmptyView empty_view;
	/**
	 * Shared instance handed out by newInstance; onDestroyView sets it to null so the next
	 * newInstance call builds a fresh fragment with its arguments.
	 */
	private static TabPublicNumFragment fragment;
	private JyUser jyUser;
	
	public static TabPublicNumFragment newInstance(){
		if(fragment==null){
			fragment=new TabPublicNumFragment();
			Bundle b=new Bundle();
			b.putString("title", "公众号");
			fragment.setArguments(b); 
		}
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("TabPublicNumFragment onActivityCreated");
		// The cached user is kept in jyUser, while loadSubscribe takes the ids it sends from
		// EyuPreference instead.
		jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		initUI();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.tab_publicnum_view, null);
		return localView;
	}

	@Override
    public void onDestroyView() {
        fragment= null;
        super.onDestroyView();
    }
	
	private void initUI(){
		// getView() returns the layout inflated in onCreateView, which has already run by the time
		// onActivityCreated calls this.
		listview = (ListView)getView().findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),PublicSubscribedDetailActivity.class);
				// The position indexes articleTypes directly, which matches the rows because
				// setupUI builds the adapter over that same list.
				intent.putExtra("articleType", (Serializable)articleTypes.get(position));
				startActivity(intent);
			}
		});
		empty_view = (EmptyView)getView().findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener(){
			@Override
            public void onLoad() {
				loadSubscribe();
            }
		});
		// The loading animation keeps running until one of the callbacks in loadSubscribe or
		// setupUI calls stopAnimation.
		empty_view.startAnimation();
		loadSubscribe();
	}
	
	private void loadSubscribe(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("userId", EyuPreference.I().getPersonId());
		ajaxParams.put("userType", EyuPreference.I().getRealType());
		FinalHttp ajax = new FinalHttp();
		// The reply is expected to be a JSON array of ArticleType objects for the given userId and
		// userType.
		ajax.post(HttpActions.TEACH_GETARTICLETYPELIST, ajaxParams, new AjaxCallBack<String>(){
			public void onStart(){
			}
            @Override
            public void onSuccess(String t) {
            Log.d(t);
            if(!TextUtils.isEmpty(t)){
            	Gson gson = new Gson();
            	// The anonymous TypeToken subclass keeps the generic type List<ArticleType>, so
            	// Gson builds ArticleType elements instead of generic maps.
            	Type type = new TypeToken<List<ArticleType>>() {
				}.getType();
            	try {
            		articleTypes = gson.fromJson(t, type);
            	} catch (JsonParseException e) {
            		empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
            		// Returning here skips the plain stopAnimation below, so the retry message
            		// stays on screen.
            		return;
            	}
            	// A null or empty result, such as a reply of "[]", leaves the list without an
            	// adapter; only the animation is stopped after this.
            	if(articleTypes!=null && articleTypes.size()>0)
                	setupUI(articleTypes);
            }
            empty_view.stopAnimation();
            }
            public void onFailure(Throwable t, int errorNo, String strMsg){
            	// A detached fragment has its view torn down, so the empty view is only touched
            	// while still attached.
            	if(!isDetached())
            	empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
            }
        });
	}

	private void setupUI(List<ArticleType> list){
		adapter = new ListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		// The empty view is hidden once there is at least one row; otherwise it stays as the
		// placeholder.
		if (adapter.getCount() > 0)
			empty_view.setVisibility(View.GONE);
		else
			empty_view.setVisibility(View.VISIBLE);
		empty_view.stopAnimation();
	}

	/**
	 * Array-backed adapter over the fetched list, so getItem(i) returns the same objects held in
	 * articleTypes.
	 */
	private class ListAdapter extends ArrayAdapter<ArticleType> {
		public ListAdapter(Context context,
				List<ArticleType> objects) {
			// Resource id 0 is never used because getView inflates its own row layout.
			super(context, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ArticleType item = getItem(position);
			ViewHolder holder;
			// Rows are recycled: a new row caches its four views in a ViewHolder tag, and a reused
			// row reads them back instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_publicnum_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
				holder.rImageView = (RoundedImageView)convertView.findViewById(R.id.riv);
				holder.subscribeBtn = (ImageButton)convertView.findViewById(R.id.subscribeBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(item.getArticleTypeName());
			holder.subTitle.setText(item.getArticleTitle());
			ImageLoader.getInstance().displayImage(item.getArticleSubImage(), holder.rImageView, displayOptions());
			//是否订阅 true 已订阅 false 未订阅
			if(item.getIsSubscribe()){
				holder.subscribeBtn.setImageResource(R.drawable.icon_cbox_true);
			}else{
				holder.subscribeBtn.setImageResource(R.drawable.icon_cbox_false);
			}
			
			return convertView;
		}
		
		/**
		 * Finds items with the same articleTypeId, copies the subscribe flag onto them and redraws
		 * the list after each match.
		 */
		public void updateArticle(ArticleType at){
			int count = getCount();
			for(int i=0;i<count;i++){
				ArticleType a = getItem(i);
				if(a.getArticleTypeId().equals(at.getArticleTypeId())){
					a.setIsSubscribe(at.getIsSubscribe());
					this.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Builds new options on every call: memory and disk caching, EXIF rotation, the default
		 * subscribe icon for an empty URI or a failed load, and RGB_565 bitmaps.
		 */
		public DisplayImageOptions displayOptions(){
		    DisplayImageOptions.Builder localDisplayImageOptions = new DisplayImageOptions.Builder();
		    	    localDisplayImageOptions.cacheInMemory(true);
		    	    localDisplayImageOptions.cacheOnDisk(true);
		    	    localDisplayImageOptions.considerExifParams(true);
		    	    localDisplayImageOptions.showImageForEmptyUri(R.drawable.icon_subscribe_default);
		    	    localDisplayImageOptions.showImageOnFail(R.drawable.icon_subscribe_default);
		    	    localDisplayImageOptions.bitmapConfig(Bitmap.Config.RGB_565);
		    return localDisplayImageOptions.build();
		  }

		class ViewHolder {
			public TextView title;
			public TextView subTitle;
			public RoundedImageView rImageView;
			public ImageButton subscribeBtn;
		}
	}
}
