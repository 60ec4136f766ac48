package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

import org.json.JSONObject;

/**
 * System notices (messages of type 20): title, text and time as school announcements show them,
 * without a sender; the title turns gray once the notice has been read (readTime set).
 */
public class SystemNotifyAdapter extends SchoolNotifyAdapter {

	public SystemNotifyAdapter(Context context, List<Message> messages) {
		super(context, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setTextColor(((Message) getItem(position)).getReadTime() > 0 ? 0xff959595 : 0xff333333);
		return convertView;
	}

	@Override
	protected String sender(JSONObject json) {
		return "";
	}

	@Override
	protected String icon(Message message) {
		return "drawable://main_sys_ico";
	}
}
