package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.message.adapter.PinnedCheckedAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * Contact picker with pinned section headers (rows at the positions in sectionPos) and a check box
 * per contact. A contact is checked while it is in the chosen list; the screen adds and removes
 * contacts there and checks the row's ViewHolder.cb itself.
 */
public class PinnedChooseAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private static final int TYPE_ITEM = 0;

	private static final int TYPE_SECTION = 1;

	private LayoutInflater mInflater;

	private List<Contact> mItems;

	private List<Integer> mSectionPos;

	private List<Contact> mChosen;

	/**
	 * @param chosen the chosen contacts; may be null when nothing can be chosen yet
	 */
	public PinnedChooseAdapter(Context context, List<Contact> items, List<Integer> sectionPos,
			List<Contact> chosen) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mSectionPos = sectionPos;
		mChosen = chosen;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = mItems.get(position);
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
			String zimu = item.getZimu();
			holder.section.setText(TextUtils.isEmpty(zimu) || "#".equals(zimu) ? item.getName() : zimu);
			return convertView;
		}
		holder.name.setText(item.getName());
		int role = 0;
		if (UserType.TEACHER.toString().equals(item.getUserType())) {
			role = R.drawable.ico_teacher;
		} else if (UserType.PARENT.toString().equals(item.getUserType())) {
			role = R.drawable.ico_parent;
		}
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, role, 0);
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + item.getPersonId(),
				holder.headimg, PinnedCheckedAdapter.displayOptions());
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
