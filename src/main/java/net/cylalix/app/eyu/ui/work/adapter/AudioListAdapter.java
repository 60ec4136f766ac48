/*
 * Lists files one row each, with the file name and its last-modified time as yyyy-MM-dd HH:mm.
 * Rows are reused through convertView, and ViewHolder.get fetches the row's two text views.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Local recordings: the file name and when it was saved.
 */
public class AudioListAdapter extends ArrayAdapter<File> {
	private LayoutInflater mInflater;

	public AudioListAdapter(Context context, List<File> files) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, files);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A null root drops the layout params of the row's root view.
			convertView = mInflater.inflate(R.layout.audio_list_item, null);
		}
		File file = getItem(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		tv_name.setText(file.getName());
		tv_time.setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
		return convertView;
	}
}
