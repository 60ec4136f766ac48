/*
 * Stacks a zoomable image view under a centred progress spinner that starts hidden. setUrl hands
 * the address to the shared image loader. The loader's callbacks show the spinner when loading
 * starts and hide it when loading completes, fails or is cancelled.
 */
package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;

/**
 * 网络图片页：加载时显示进度圈，加载完成后可缩放（TouchImageView）。
 */
public class UrlTouchImageView extends RelativeLayout {

	private final TouchImageView mImageView;

	private final ProgressBar mProgressBar;

	public UrlTouchImageView(Context context) {
		super(context);
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		// Hidden until the loader reports a start, so a page whose address was never set shows no
		// spinner.
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, params);
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	/**
	 * Loads and shows the picture at url (any scheme the image loader knows).
	 */
	public void setUrl(String url, boolean isWebp) {
		// Options come from ArchivesUtil and depend on isWebp; the listener only toggles the
		// spinner and leaves the picture to the loader.
		ImageLoader.getInstance().displayImage(url, mImageView, ArchivesUtil.defaultOptions(isWebp),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}
}
