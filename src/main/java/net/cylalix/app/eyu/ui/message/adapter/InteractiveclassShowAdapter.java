/*
 * Adapts a list of ClassShowBean to cells that each show the bean's key as the label and its value
 * as the number. It renders the list reference given to the constructor and has no method to
 * replace it.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.ClassShowBean;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * A student's classroom performance, one label and its count per cell. A null list shows no cells.
 */
public class InteractiveclassShowAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<ClassShowBean> mList;

	public InteractiveclassShowAdapter(Context context, List<ClassShowBean> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so getItem and getView are never reached with it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ClassShowBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells are reused as they are; both texts are set on every bind, so nothing
			// from an earlier bean remains.
			convertView = mInflater.inflate(R.layout.interactiveclass_show_item, null);
		}
		ClassShowBean bean = getItem(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		tv_name.setText(bean.key);
		tv_num.setText(bean.value);
		return convertView;
	}
}
