package net.cylalix.app.eyu.widget.subscaleview;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.widget.touchgallery.touchview.TouchImageView;

/**
 * 大图查看：图片按屏幕大小缩小采样后解码（大图不会占满内存），可双指缩放、拖动、双击放大。
 */
public class SubsamplingScaleImageView extends TouchImageView {

	public SubsamplingScaleImageView(Context context) {
		super(context);
	}

	/**
	 * Loads the picture in the background; the image loader samples it down to the screen size.
	 */
	public void setImage(ImageSource source) {
		ImageLoader.getInstance().displayImage(source.getUri(), this, EyuApplication.displayOptions(true, true));
	}
}
