package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * Contact picker with pinned section headers (rows at the positions in sectionPos) and a check box
 * per contact. A contact is checked while it is in the chosen list; the screen adds and removes
 * contacts there and checks the row's ViewHolder.cb itself.
 */
public class PinnedChooseAdapter extends PinnedHeaderAdapter {

	private LayoutInflater mInflater;

	private List<Contact> mChosen;

	/**
	 * @param chosen the chosen contacts; may be null when nothing can be chosen yet
	 */
	public PinnedChooseAdapter(Context context, List<Contact> items, List<Integer> sectionPos,
			List<Contact> chosen) {
		super(context, items, sectionPos, true);
		mInflater = LayoutInflater.from(context);
		mChosen = chosen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = (Contact) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TYPE_SECTION) {
				convertView = mInflater.inflate(R.layout.contact_section_item, null);
				holder.section = (TextView) convertView.findViewById(R.id.section);
			} else {
				convertView = mInflater.inflate(R.layout.choose_row_item, null);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder.section != null) {
			holder.section.setText(getSectionName(item));
			return convertView;
		}
		holder.name.setText(item.getName());
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, roleIcon(item), 0);
		bindPhoto(item, holder.headimg);
		holder.cb.setChecked(mChosen != null && mChosen.contains(item));
		return convertView;
	}

	public static class ViewHolder {

		public TextView section;

		public RoundedImageView headimg;

		public TextView name;

		public CheckBox cb;
	}
}
