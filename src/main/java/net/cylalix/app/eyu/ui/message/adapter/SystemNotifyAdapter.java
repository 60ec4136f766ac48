package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.ViewHolder;

import org.json.JSONObject;

/**
 * System notices (messages of type 20): title, text and time; the title turns gray once the
 * notice has been read (readTime set).
 */
public class SystemNotifyAdapter extends BaseAdapter {

	private Context mContext;

	private List<Message> mMessages;

	public SystemNotifyAdapter(Context context, List<Message> messages) {
		mContext = context;
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_center_list_item, null);
		}
		Message message = mMessages.get(position);
		ImageView photo = ViewHolder.get(convertView, R.id.photo);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView content = ViewHolder.get(convertView, R.id.content);
		TextView desc = ViewHolder.get(convertView, R.id.desc);
		TextView time = ViewHolder.get(convertView, R.id.time);
		JSONObject json = SchoolNotifyAdapter.parse(message.getContent());
		name.setText(json.optString("title"));
		name.setTextColor(message.getReadTime() > 0 ? 0xff959595 : 0xff333333);
		content.setText(json.optString("content"));
		desc.setVisibility(View.GONE);
		time.setText(DateUtil.getDateStr(mContext, message.getCreateTime()));
		ImageLoader.getInstance().displayImage("drawable://main_sys_ico", photo,
				NotifyCenterAdapter.displayOptions());
		return convertView;
	}
}
