package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.ThemeManager;

/**
 * Emoji panel of the chat screen. Each item is a token such as "[emoji_12]" and shows the
 * drawable named inside the brackets ("emoji_12"), as EmojiEditText does.
 */
public class GridAdapter extends ArrayAdapter<String> {

	public GridAdapter(Context context, List<String> emojis) {
		super(context, 0, emojis);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(getContext());
			int size = DisplayUtil.dip2px(getContext(), 40f);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		String emoji = getItem(position);
		imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(
				emoji.replace("[", "").replace("]", "")));
		return imageView;
	}
}
