/*
 * Shows template choices as recycled rows. Each row's text is the template name, and its
 * background is the template's drawable resource.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.TemplateBean;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

public class TemplateAdapter extends ArrayAdapter<TemplateBean> {
	private LayoutInflater mLayoutInflater;

	public TemplateAdapter(Context ctx, List<TemplateBean> tempaltes) {
		super(ctx, 0, tempaltes);
		mLayoutInflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TemplateBean templateBean = getItem(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.archives_item_template, null);
		}

		TextView tv_template = ViewHolder.get(convertView, R.id.tv_template);
		tv_template.setText(templateBean.getName());
		// getResId must return a drawable resource id; if it returns 0, setBackgroundResource
		// removes the row's background instead.
		tv_template.setBackgroundResource(templateBean.getResId());
		return convertView;
	}

}
