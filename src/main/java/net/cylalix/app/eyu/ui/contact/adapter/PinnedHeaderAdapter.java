/*
 * Feeds a PinnedSectionListView from one flat list of contacts, in which the positions listed in
 * sectionPos are header rows rather than people. Every per-row decision (enabled, view type,
 * pinning, layout) comes from checking membership in that position list, so it must stay in step
 * with the contact list; the adapter stores both lists as given. Header rows get a one-line
 * section view, which the list view pins through isItemViewTypePinned, and other rows get name,
 * role mark and avatar. roleIcon, getSectionName and bindPhoto are protected and can be overridden
 * by subclasses.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.message.adapter.PinnedCheckedAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * Address book with pinned section headers. Header rows are Contact entries too, at the positions
 * listed in sectionPos; they show their letter, or their name when the letter is empty or "#".
 * Contact rows show head and name, and in lists that mix teachers and parents (showRole) the
 * teacher or parent mark.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Both type values fall in the range 0 to getViewTypeCount() - 1, which ListView needs for
	 * recycling, and TYPE_SECTION is also the one type reported as pinned.
	 */
	private static final int TYPE_ITEM = 0;

	protected static final int TYPE_SECTION = 1;

	private LayoutInflater mInflater;

	private List<Contact> mItems;

	/**
	 * Positions in mItems that are header rows; each lookup is a linear contains scan, done
	 * several times per row.
	 */
	private List<Integer> mSectionPos;

	/**
	 * When false, roleIcon returns 0 for every contact, so no mark is drawn.
	 */
	private boolean mShowRole;

	public PinnedHeaderAdapter(Context context, List<Contact> items, List<Integer> sectionPos,
			boolean showRole) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mSectionPos = sectionPos;
		mShowRole = showRole;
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
		// Header rows cannot be clicked or selected; because areAllItemsEnabled is false, ListView
		// asks here position by position.
		return !mSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with sectionPos [0, 3], positions 0 and 3 are TYPE_SECTION and positions 1, 2
		// and 4 are TYPE_ITEM.
		return mSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = mItems.get(position);
		// Since recycling is split by view type, a non-null convertView in this branch already has
		// the section layout, and in the other branch the child layout.
		if (getItemViewType(position) == TYPE_SECTION) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contact_section_item, null);
			}
			TextView section = ViewHolder.get(convertView, R.id.section);
			section.setText(getSectionName(item));
			return convertView;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_child_item, null);
		}
		ImageView headimg = ViewHolder.get(convertView, R.id.headimg);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(item.getName());
		// A result of 0 clears any right-hand drawable left on a recycled row by an earlier
		// teacher or parent.
		name.setCompoundDrawablesWithIntrinsicBounds(0, 0, roleIcon(item), 0);
		bindPhoto(item, headimg);
		return convertView;
	}

	/** The teacher or parent mark of a contact (showRole), or 0. */
	protected int roleIcon(Contact item) {
		// A null or unknown user type matches neither string and falls through to 0.
		if (mShowRole && UserType.TEACHER.toString().equals(item.getUserType())) {
			return R.drawable.ico_teacher;
		} else if (mShowRole && UserType.PARENT.toString().equals(item.getUserType())) {
			return R.drawable.ico_parent;
		}
		return 0;
	}

	protected String getSectionName(Contact section) {
		String zimu = section.getZimu();
		// Example: zimu "A" shows "A"; zimu "#" or an empty zimu shows the header contact's own
		// name instead.
		return TextUtils.isEmpty(zimu) || "#".equals(zimu) ? section.getName() : zimu;
	}

	protected void bindPhoto(Contact item, ImageView headimg) {
		// The image address is the head-by-id URL with the person id appended, drawn with the
		// display options PinnedCheckedAdapter provides.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + item.getPersonId(), headimg,
				PinnedCheckedAdapter.displayOptions());
	}
}
