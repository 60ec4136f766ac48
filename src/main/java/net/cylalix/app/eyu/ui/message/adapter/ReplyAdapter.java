/*
 * Binds a list of Message objects to chat rows for a ListView, using two row layouts. Received
 * messages use the "from" layout with the sender name shown, and every other message uses the "to"
 * layout with the name hidden. getItemViewType picks the layout from the message direction.
 * getView reuses recycled rows through a ViewHolder stored as the row tag, then sets the content,
 * the avatar and an optional time header.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class ReplyAdapter extends BaseAdapter {

	private static final int TYPE_LEFT = 0;//左边的view标号为0
	private static final int TYPE_RIGHT = 1;//右边的view标号为1
	/**
	 * Two view types, so getViewTypeCount returns 2 and the ListView keeps a separate recycle pool
	 * for each layout.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_RIGHT + 1;
	private Context mContext;

	private int isGroup;
	private List<Message> messages; // 消息

	public ReplyAdapter(Context context, List<Message> messages) {
		this.mContext = context;
		// The list is kept by reference, and getCount and getItem read it directly, so changes to
		// it show up on the next bind.
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		Message message = (Message) getItem(position);
		// The message's own id serves as the row id.
		long msgId = message.getId();
		return msgId;
	}

	@Override
	public int getItemViewType(int position) {
		Message message = (Message) getItem(position);
		int msgWay = message.getFromOrTo();
		// Only RECEIVE maps to the left layout; any other direction value falls into TYPE_RIGHT.
		return msgWay == Constant.MsgWay.RECEIVE ? TYPE_LEFT : TYPE_RIGHT;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	static class ViewHolder {
		public EmojiTextView emojiTextView;
		public RoundedImageView photoView;// 头像
		public TextView senderuser, timetv;// 发送者、时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message message = (Message) getItem(position);
		int msgWay = message.getFromOrTo();
		int type = getItemViewType(position);
		ViewHolder holder = null;

		// Inflation and view lookup happen once per new row. A recycled row comes from the pool of
		// the same type, so its cached holder matches the layout.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			switch (type) {
			case TYPE_LEFT:
				convertView = inflater
						.inflate(R.layout.chatting_item_from, null);
				break;
			case TYPE_RIGHT:
			default:
				convertView = inflater.inflate(R.layout.chatting_item_to, null);
				break;
			}

			holder.emojiTextView = (EmojiTextView) convertView
					.findViewById(R.id.chatting_content_itv);
			holder.photoView = (RoundedImageView) convertView
					.findViewById(R.id.chatting_avatar_iv);
			holder.senderuser = (TextView) convertView
					.findViewById(R.id.chatting_user_tv);
			holder.timetv = (TextView) convertView
					.findViewById(R.id.chatting_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.emojiTextView.setText(message.getContent());
		if (msgWay == Constant.MsgWay.RECEIVE) {
			holder.senderuser.setVisibility(View.VISIBLE);
			String tFromName = message.getFromName();
			// An empty sender name is replaced by a fixed team name, and the HttpActions.IS_DIANDI
			// flag chooses which one.
			if(TextUtils.isEmpty(tFromName)){
				if(HttpActions.IS_DIANDI){
					tFromName = "点滴100团队";
				}else{
					tFromName = "家校帮团队";
				}
				
			}
			holder.senderuser.setText(tFromName);
			holder.senderuser.setVisibility(View.VISIBLE);
		} else {
			holder.senderuser.setVisibility(View.GONE);
		}
		// Sent messages load the current user's avatar from QUERYHEADBYID followed by the stored
		// person id. The other case loads the bundled feedback icon through the image loader's
		// drawable scheme.
		if (holder.photoView != null && msgWay == Constant.MsgWay.SEND) {
			String userLogo = HttpActions.QUERYHEADBYID
					+ EyuPreference.I().getPersonId();
			ImageLoader.getInstance().displayImage(userLogo,
					holder.photoView, EyuApplication.defaultOptions());

		} 
		else {
			ImageLoader.getInstance().displayImage("drawable://main_feedback_ico",
					holder.photoView, EyuApplication.defaultOptions());
		}
		long differ = message.getDifferTime();
		// The time header is hidden only when the stored difference is strictly between 0 and
		// 120000. For example, 60000 hides it, while 0, a negative value or 150000 shows the
		// formatted create time.
		if (differ < 120000L && differ > 0) {
			holder.timetv.setVisibility(View.GONE);
		} else {
			holder.timetv.setVisibility(View.VISIBLE);
			holder.timetv.setText(DateUtil.getDateStr(mContext,
					message.getCreateTime()));
		}

		return convertView;
	}
}
