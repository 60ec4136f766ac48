/*
 * Binds each comment row on a recycled or newly inflated item layout through the ViewHolder
 * helper. The writer's small head is loaded by appending the person id to a fixed URL, and the
 * creation time is formatted with DateUtil. The fromGroupUp flag is fixed at construction. It
 * decides whether the head and name get a listener that launches ArchivesGroupUpActivity for the
 * comment's writer.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Comments of an album entry: the writer's head and name, the comment and its time. Tapping the
 * head or name opens the writer's growth circle, except when the entry was opened from a growth
 * circle (fromGroupUp), which would only stack another one.
 */
public class ArchivesCommentAdapter extends ArrayAdapter<ArchivesComment> {
	private LayoutInflater mInflater;
	private boolean mFromGroupUp;

	public ArchivesCommentAdapter(Context context, List<ArchivesComment> comments, boolean fromGroupUp) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// ArrayAdapter default.
		super(context, 0, comments);
		mInflater = LayoutInflater.from(context);
		mFromGroupUp = fromGroupUp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when no row is recycled; the ViewHolder lookups below work on either kind
		// of row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_comment_item, null);
		}
		final ArchivesComment comment = getItem(position);
		ImageView photo = ViewHolder.get(convertView, R.id.comment_item_photo);
		TextView name = ViewHolder.get(convertView, R.id.comment_item_name);
		TextView content = ViewHolder.get(convertView, R.id.comment_item_content);
		TextView time = ViewHolder.get(convertView, R.id.comment_item_time);
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + comment.getPersonId(),
				photo, ArchivesUtil.jpgORpngOptions());
		name.setText(comment.getRealName());
		content.setText(comment.getContent());
		time.setText(DateUtil.getDateStr(getContext(), comment.getCreateTime()));
		// Left null when the flag is set, so the two setters below remove any listener instead of
		// adding one.
		View.OnClickListener toGroupUp = null;
		if (!mFromGroupUp) {
			toGroupUp = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the comment captured in this bind. The next bind of the recycled row
					// replaces the listener, so a tap never opens a writer from an earlier item.
					ArchivesGroupUpActivity.launch(getContext(), comment.getPersonId(),
							comment.getUserType(), comment.getRealName());
				}
			};
		}
		photo.setOnClickListener(toGroupUp);
		name.setOnClickListener(toGroupUp);
		return convertView;
	}
}
