/*
 * Shows publish types as rows with a name and a remotely loaded icon. A filter flag chooses
 * between two row layouts. The two-argument constructor defaults to the non-filter layout.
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

import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

public class TagAdapter extends ArrayAdapter<ArchivesPublishType> {
	private LayoutInflater mLayoutInflater;
	private boolean mIsFilter;

	public TagAdapter(Context ctx, List<ArchivesPublishType> tempaltes) {
		this(ctx, tempaltes, false);

	}

	public TagAdapter(Context ctx, List<ArchivesPublishType> tempaltes,
			boolean isFilter) {
		super(ctx, 0, tempaltes);
		mLayoutInflater = LayoutInflater.from(ctx);
		this.mIsFilter = isFilter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArchivesPublishType archivesPublishType = getItem(position);
		if (convertView == null) {
			// The layout is chosen only when inflating. Because the flag is set only in the
			// constructor, every recycled row was already built from the same layout.
			if (mIsFilter) {
				convertView = mLayoutInflater.inflate(R.layout.archives_item_tag_h, null);
			} else {
				convertView = mLayoutInflater.inflate(R.layout.archives_item_tag, null);
			}

		}

		TextView tv_tag = ViewHolder.get(convertView, R.id.tv_tag);
		ImageView iv_tag = ViewHolder.get(convertView, R.id.iv_tag);
		tv_tag.setText(archivesPublishType.getPublishType());
		// The icon is requested on every bind, so a recycled row's image view receives the current
		// item's picture.
		ImageLoader.getInstance().displayImage(archivesPublishType.getUrl(), iv_tag, EyuApplication.defaultOptions());
		return convertView;
	}

}
