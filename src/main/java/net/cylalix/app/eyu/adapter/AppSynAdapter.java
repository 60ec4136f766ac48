/*
 * Renders each ResourceEntity into an app_syn_list_item row, reusing recycled rows and finding the
 * two text views through ViewHolder.get. A row is inflated only when no recycled view is passed
 * in.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Resources of one knowledge point in the synchronous classroom: the resource name and whether it
 * has been pushed (status 1) or not yet.
 */
public class AppSynAdapter extends ArrayAdapter<ResourceEntity> {
	private LayoutInflater mInflater;

	public AppSynAdapter(Context context, List<ResourceEntity> resources) {
		super(context, 0, resources);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters on the XML root are not
			// applied.
			convertView = mInflater.inflate(R.layout.app_syn_list_item, null);
		}
		ResourceEntity resource = getItem(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView text_status = ViewHolder.get(convertView, R.id.text_status);
		tv_name.setText(resource.getResourceName());
		// Any status other than 1, such as 0 or 2, shows as not yet pushed.
		text_status.setText(resource.getStatus() == 1 ? "已推送" : "未推送");
		return convertView;
	}
}
