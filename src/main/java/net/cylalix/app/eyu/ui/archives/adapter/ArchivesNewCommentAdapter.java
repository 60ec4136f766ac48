/*
 * Gives the list two kinds of rows, declared through getViewTypeCount and getItemViewType, so the
 * ListView recycles a view only into a row of the same kind. A history marker gets a centred grey
 * TextView that is built once in code and reused unchanged. Every other item is bound on an
 * inflated layout with the writer's small head, name, text and formatted time.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesNewComment;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * New comments and praises on the user's album entries: who, what (content type 0 is a praise)
 * and when. The history marker item is shown as a divider line of text.
 */
public class ArchivesNewCommentAdapter extends ArrayAdapter<ArchivesNewComment> {
	private static final int TYPE_COMMENT = 0;
	private static final int TYPE_HISTORY = 1;

	private LayoutInflater mInflater;

	public ArchivesNewCommentAdapter(Context context, List<ArchivesNewComment> comments) {
		super(context, 0, comments);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here TYPE_COMMENT and
		// TYPE_HISTORY.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isHistoryItem() ? TYPE_HISTORY : TYPE_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchivesNewComment comment = getItem(position);
		// The marker's text never changes, so a recycled marker is returned as it is. The view
		// types ensure convertView here is a marker and never an item layout.
		if (comment.isHistoryItem()) {
			if (convertView == null) {
				TextView marker = new TextView(getContext());
				marker.setGravity(Gravity.CENTER);
				// Padding is in raw pixels, 16 at top and bottom, not in dp.
				marker.setPadding(0, 16, 0, 16);
				marker.setTextColor(0xff959595);
				marker.setText("以下为历史消息");
				convertView = marker;
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_new_comment_item, null);
		}
		ImageView head_icon = ViewHolder.get(convertView, R.id.head_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + comment.getPersonId(),
				head_icon, ArchivesUtil.jpgORpngOptions());
		tv_name.setText(comment.getRealName());
		// Example: an item with content type 0 shows the fixed praise phrase even if it has
		// content; any other type shows its content.
		tv_content.setText(comment.getContentType() == 0 ? "赞了你的动态" : comment.getContent());
		tv_time.setText(DateUtil.getDateStr(getContext(), comment.getCreateTime()));
		return convertView;
	}
}
