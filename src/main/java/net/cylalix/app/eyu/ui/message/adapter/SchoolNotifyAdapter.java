/*
 * Renders stored Message rows into the shared notification row layout. Each bind parses the
 * message content as JSON and fills title, text and an optional sender line from it, the time from
 * createTime and the icon from read state. The sender and icon hooks are protected and the parser
 * is package-level, so SystemNotifyAdapter reuses the whole row while blanking the sender and
 * fixing the icon.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * School announcements (messages of type 19): title, text and time; the icon turns gray once the
 * announcement has been read (readTime set).
 */
public class SchoolNotifyAdapter extends BaseAdapter {

	private Context mContext;

	private List<Message> mMessages;

	public SchoolNotifyAdapter(Context context, List<Message> messages) {
		mContext = context;
		mMessages = messages;
	}

	/**
	 * Shows the given messages in the list this adapter was made with.
	 */
	public void refresh(List<Message> messages) {
		// The list given to the constructor is changed in place; passing that same list object
		// here would clear it before copying and leave it empty.
		mMessages.clear();
		mMessages.addAll(messages);
		notifyDataSetChanged();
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
		// parse never throws, so the optString calls below give "" for missing keys or bad
		// content.
		JSONObject json = parse(message.getContent());
		name.setText(json.optString("title"));
		content.setText(json.optString("content"));
		String sender = sender(json);
		desc.setText(sender);
		// Set on every bind so a recycled row never keeps a sender line, or a blank gap, from a
		// previous message.
		desc.setVisibility(TextUtils.isEmpty(sender) ? View.GONE : View.VISIBLE);
		time.setText(DateUtil.getDateStr(mContext, message.getCreateTime()));
		ImageLoader.getInstance().displayImage(icon(message), photo, NotifyCenterAdapter.displayOptions());
		return convertView;
	}

	/** The line under the text: who sent it; none when empty. */
	protected String sender(JSONObject json) {
		return json.optString("sendName");
	}

	protected String icon(Message message) {
		// Example: readTime 0 (unread) gives the colored icon, and any positive readTime gives the
		// gray one; the string is handed to ImageLoader like any other image address.
		return message.getReadTime() > 0 ? "drawable://ico_school_notify_gray" : "drawable://ico_school_notify";
	}

	static JSONObject parse(String content) {
		try {
			// Catching Exception rather than only JSONException also covers null content.
			return new JSONObject(content);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
