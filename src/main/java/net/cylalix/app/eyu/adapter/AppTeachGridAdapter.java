/*
 * Fills each grid cell from an ArticleType, reusing recycled cells and finding their views through
 * ViewHolder.get. A cell flagged by getIsAdd hides the picture and shows a subscribe label. Other
 * cells load their picture through the shared ImageLoader with the application's default options.
 * The background is chosen on every bind from the highlighted positions.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Grid of subscribed article columns: picture, name and latest title. The cells at the given
 * positions are coloured to set them apart; the trailing "add" cell offers to subscribe.
 */
public class AppTeachGridAdapter extends ArrayAdapter<ArticleType> {
	private LayoutInflater mInflater;
	/**
	 * Positions in adapter order; must not be null, and an empty array highlights nothing.
	 */
	private int[] mHighlighted;

	public AppTeachGridAdapter(Context context, List<ArticleType> types, int[] highlighted) {
		super(context, 0, types);
		mInflater = LayoutInflater.from(context);
		mHighlighted = highlighted;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_teach_grid_item, null);
		}
		ArticleType type = getItem(position);
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		if (type.getIsAdd()) {
			iv_icon.setVisibility(View.GONE);
			tv_name.setText("+ 订阅");
			// Cleared explicitly because a recycled cell may still carry an article title.
			tv_title.setText("");
		} else {
			// Made visible again, since a recycled add cell left the picture hidden.
			iv_icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(type.getArticleSubImage(), iv_icon,
					EyuApplication.defaultOptions());
			tv_name.setText(type.getArticleTypeName());
			tv_title.setText(type.getArticleTitle());
		}
		// Set on every bind, not only for highlighted cells, so a recycled cell never keeps a
		// highlight it no longer should have.
		convertView.setBackgroundColor(isHighlighted(position) ? 0xfff1f9ec : 0xffffffff);
		return convertView;
	}

	/**
	 * Linear scan; duplicate positions in the array are harmless.
	 */
	private boolean isHighlighted(int position) {
		for (int p : mHighlighted) {
			if (p == position) {
				return true;
			}
		}
		return false;
	}
}
