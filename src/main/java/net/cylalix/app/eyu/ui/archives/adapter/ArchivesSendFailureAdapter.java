/*
 * Backs a list of send-failure ids: the count and items come straight from the held id list, while
 * each row is a fresh copy of one layout that shows no per-item data. setIds only swaps the list
 * and does not notify the list view, so a caller has to call notifyDataSetChanged afterwards for
 * the rows to refresh.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 发送失败适配器
 */
public class ArchivesSendFailureAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> archivesShowsSendFailureIds;

	public ArchivesSendFailureAdapter(Context ctx, List<String> archivesShowsSendFailureIds) {
		this.archivesShowsSendFailureIds = archivesShowsSendFailureIds;
		mInflater = LayoutInflater.from(ctx);
	}

	public void setIds(List<String> ids) {
		this.archivesShowsSendFailureIds = ids;
	}

	@Override
	public int getCount() {
		return archivesShowsSendFailureIds.size();
	}

	@Override
	public Object getItem(int position) {
		return archivesShowsSendFailureIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, which is why the
		// ViewHolder lint warning is suppressed. Inflating with a null parent means the layout
		// root's own layout parameters are not applied.
		convertView = mInflater.inflate(R.layout.archives_send_failure_item, null);
		return convertView;
	}

}
