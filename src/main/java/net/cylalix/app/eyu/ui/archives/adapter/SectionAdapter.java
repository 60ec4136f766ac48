/*
 * Lists grade entries with their counts on recycled rows. Each row can show a history button that
 * passes its item to a callback set by the caller. The button's visibility is set on every bind
 * from a flag fixed at construction.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

public class SectionAdapter extends ArrayAdapter<ArchivesGood> {
	private LayoutInflater mInflater;
	private boolean mShowHistory;

	public interface OnSectionItemClick {
		void onSection(ArchivesGood archivesGood);
	}

	private OnSectionItemClick mOnSectionItemClick;

	public void setOnSectionItemClick(OnSectionItemClick itemclick) {
		this.mOnSectionItemClick = itemclick;
	}

	public SectionAdapter(Context context, List<ArchivesGood> archivesGoods, boolean showHistory) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default text view.
		super(context, 0, archivesGoods);
		mInflater = LayoutInflater.from(context);
		this.mShowHistory = showHistory;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArchivesGood archivesGood = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_item_section, null);
		}
		TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
		TextView tv_good = ViewHolder.get(convertView, R.id.tv_good);
		ImageButton btn_history = ViewHolder.get(convertView, R.id.btn_history);

		if (mShowHistory) {
			btn_history.setVisibility(View.VISIBLE);
		} else {
			btn_history.setVisibility(View.GONE);
		}

		tv_section.setText(archivesGood.getGrade());
		// The count is joined with an empty string so setText receives text; an int would be read
		// as a string resource id.
		tv_good.setText(archivesGood.getCount() + "");

		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks made before a callback is set are ignored.
				if (mOnSectionItemClick != null) {
					mOnSectionItemClick.onSection(archivesGood);
				}
			}
		});

		return convertView;
	}
}
