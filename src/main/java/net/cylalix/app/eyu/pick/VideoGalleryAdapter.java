/*
 * Shows video files as a grid of thumbnails, backed by an in-memory list that addAll only ever
 * appends to. Each cell loads its thumbnail through the shared ImageLoader from a file URI built
 * from the item's path. A tap hands the position and item to the OnItemCheckListener, which owns
 * the choice, and then redraws the grid. In multiple-pick mode each cell's check box is drawn from
 * whether VideoUtils.sImageItems holds that exact item object.
 */
package net.cylalix.app.eyu.pick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Grid of the device's videos, each showing its thumbnail. A tap reports the video to the
 * OnItemCheckListener, which keeps the choice in VideoUtils.sImageItems; in multiple-pick mode
 * each cell shows whether it is chosen.
 */
public class VideoGalleryAdapter extends BaseAdapter {

	public interface OnItemCheckListener {
		/**
		 * Called on every tap before the grid is redrawn, so the listener must update
		 * VideoUtils.sImageItems here for the check box to change.
		 */
		void onCheck(int position, ImageItem imageItem);
	}

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<ImageItem> mItems = new ArrayList<ImageItem>();
	private boolean mMultiplePick;
	private OnItemCheckListener mOnItemCheckListener;
	private DisplayImageOptions mOptions;

	public VideoGalleryAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
		// Thumbnails are kept in a memory cache while scrolling, and an empty URI or a failed load
		// shows the video background drawable instead.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.interclasss_video_bg)
				.showImageOnFail(R.drawable.interclasss_video_bg).build();
	}

	public void setOnItemCheckListener(OnItemCheckListener listener) {
		mOnItemCheckListener = listener;
	}

	public void setMultiplePick(boolean multiplePick) {
		mMultiplePick = multiplePick;
	}

	/**
	 * Appends without clearing, so calling it twice with the same list shows each video twice.
	 */
	public void addAll(ArrayList<ImageItem> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because ImageItem carries nothing else to use.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_gallery_item, null);
		}
		final ImageItem item = getItem(position);
		ImageView imgQueue = ViewHolder.get(convertView, R.id.imgQueue);
		ImageView imgQueueMultiSelected = ViewHolder.get(convertView, R.id.imgQueueMultiSelected);
		// The image loader makes a thumbnail from a local video file.
		mImageLoader.displayImage("file://" + item.getPath(), imgQueue, mOptions);
		if (mMultiplePick) {
			imgQueueMultiSelected.setVisibility(View.VISIBLE);
			// ImageItem does not override equals, so contains matches by reference: the chosen
			// list must hold the very objects this adapter was given.
			imgQueueMultiSelected.setImageResource(VideoUtils.sImageItems.contains(item)
					? R.drawable.icon_cbox_true : R.drawable.icon_cbox_false);
		} else {
			imgQueueMultiSelected.setVisibility(View.GONE);
		}
		// A new listener is set on every bind because convertView is reused for other positions;
		// it captures this call's position and item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemCheckListener != null) {
					mOnItemCheckListener.onCheck(position, item);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
