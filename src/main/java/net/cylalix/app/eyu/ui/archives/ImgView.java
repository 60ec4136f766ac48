/*
 * Builds the picture grid in code. backview makes a vertical LinearLayout and starts a new
 * horizontal row at every third thumbnail. Each small image goes into a fixed 96dp square with 4dp
 * margins. A tap on a thumbnail opens ArchivesImagePraiseActivity with the full-size list and the
 * tapped position.
 */
package net.cylalix.app.eyu.ui.archives;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;

/**
 * 成长秀详情里的图片区：小图三张一行，点一张就从它开始翻看大图（没有大图时用原图）。没有图片时返回 null。
 */
public class ImgView {

	private static final int COLUMNS = 3;

	public static View backview(final Context context, List<String> smallImages, List<String> bigImages,
			List<String> picImages) {
		if (smallImages == null || smallImages.isEmpty()) {
			return null;
		}
		// Empty lists count as absent, so an empty bigImages falls through to picImages.
		final List<String> pages = bigImages != null && !bigImages.isEmpty() ? bigImages
				: picImages != null && !picImages.isEmpty() ? picImages : smallImages;
		int size = DisplayUtil.dip2px(context, 96);
		int margin = DisplayUtil.dip2px(context, 4);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < smallImages.size(); i++) {
			// Indices 0, 3 and 6 each open a new row, so seven images give rows of 3, 3 and 1.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(image, params);
			ImageLoader.getInstance().displayImage(smallImages.get(i), image, ArchivesUtil.defaultOptions(false));
			// Clamped so a thumbnail never points past the full-size list. With 5 thumbnails and 3
			// big images, thumbnails 3 and 4 both open index 2.
			final int index = Math.min(i, pages.size() - 1);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ArchivesImagePraiseActivity.class);
					intent.putExtra("index", index);
					// A fresh copy on each click, because the extra needs an ArrayList and pages
					// may be any List.
					intent.putStringArrayListExtra("imgurls", new ArrayList<String>(pages));
					context.startActivity(intent);
				}
			});
		}
		return grid;
	}
}
