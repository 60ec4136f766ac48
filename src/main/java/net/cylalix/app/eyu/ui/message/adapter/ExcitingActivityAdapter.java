/*
 * Fills a list view with activity rows. Each row shows a formatted creation time, a title, a large
 * image loaded through the shared ImageLoader, and content text. Its "more" view opens
 * AppWebViewActivity on the item's URL, with the current person id added as a query parameter.
 * Rows are recycled through a ViewHolder kept in each view's tag. The list is held by reference,
 * not copied.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.ExcitingActivity;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.utils.DateUtil;

public class ExcitingActivityAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<ExcitingActivity> list;
	
	public ExcitingActivityAdapter(Context context , List<ExcitingActivity> list){
		this.context = context;
		this.list = list;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.excitingactivity_item_content, null);
			holder.time = (TextView) convertView.findViewById(R.id.exciting_item_time_tv);
			holder.title = (TextView) convertView.findViewById(R.id.exciting_item_title);
			holder.pic = (ImageView) convertView.findViewById(R.id.exciting_item_pic);
			holder.text = (TextView) convertView.findViewById(R.id.exciting_item_text);
			holder.more = (TextView) convertView.findViewById(R.id.exciting_item_more);
			// Storing the holder in the tag lets a recycled convertView reuse its looked-up
			// children instead of calling findViewById again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ExcitingActivity ea = list.get(position);
		
		// 时间  传给时间格式化工具得到对应的时间显示格式
		holder.time.setText(DateUtil.getDateStr(context, ea.getCreateTime()));
		// 标题
		holder.title.setText(ea.getTitle());
		// 活动大图
		ImageLoader.getInstance().displayImage(ea.getActivityBigImgUrl(), holder.pic, EyuApplication.displayOptions(true,true));
		// 线下文本信息
		holder.text.setText(ea.getContent());
		
		// A fresh listener is set on every bind, so a recycled row's "more" view opens the item it
		// now shows, not the one it showed before.
		holder.more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppWebViewActivity.class);
				String url = ea.getUrl();
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://"+url;
				}
				if(url.contains("?")) {
					url+= "&personid=" + EyuPreference.I().getPersonId();
				}else {
					url+= "?personid="+ EyuPreference.I().getPersonId();
				}
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	
	/**
	 * Static, so holders keep no reference to the adapter; one holder is built per inflated row.
	 */
	private static class ViewHolder {
		// 时间
		TextView time;
		// 标题
		TextView title;
		// 图片
		ImageView pic;
		// 线下信息
		TextView text;
		// 了解更多
		TextView more;
	}

}
