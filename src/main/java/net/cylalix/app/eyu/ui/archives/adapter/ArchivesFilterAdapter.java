/*
 * Shows each filter's getName() in the stock one-line row. The superclass inflates or recycles
 * R.layout.simple_list_item, and getView then overwrites the text it set from toString().
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * Choices of a filter menu (classes, school), one name per row.
 */
public class ArchivesFilterAdapter extends ArrayAdapter<ArchivesFilter> {

	public ArchivesFilterAdapter(Context context, List<ArchivesFilter> filters) {
		super(context, R.layout.simple_list_item, filters);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the layout's root to be a TextView, which ArrayAdapter also needs when no
		// text view id is given.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText(getItem(position).getName());
		return textView;
	}
}
