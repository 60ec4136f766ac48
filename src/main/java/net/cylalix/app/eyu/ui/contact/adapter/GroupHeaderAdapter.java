package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.ui.message.adapter.PinnedCheckedAdapter;

/**
 * The user's groups under the pinned headers "我的群" and "我的常用讨论组" (header rows show their
 * name). A group shows its stored picture, or the default picture of a group or discussion group.
 */
public class GroupHeaderAdapter extends PinnedHeaderAdapter {

	public GroupHeaderAdapter(Context context, List<Contact> items, List<Integer> sectionPos) {
		super(context, items, sectionPos, false);
	}

	@Override
	protected String getSectionName(Contact section) {
		return section.getName();
	}

	@Override
	protected void bindPhoto(Contact item, ImageView headimg) {
		String photo = item.getPhoto();
		String uri;
		if (TextUtils.isEmpty(photo)) {
			uri = item.isOpen() ? "drawable://contanct_group" : "drawable://ico_group";
		} else {
			uri = "file://" + photo;
		}
		ImageLoader.getInstance().displayImage(uri, headimg, PinnedCheckedAdapter.displayOptions());
	}
}
