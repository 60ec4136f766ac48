package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;

/**
 * 本地图片页：路径前补上 file:// 后按网络图片页加载。
 */
public class FileTouchImageView extends UrlTouchImageView {

	public FileTouchImageView(Context context) {
		super(context);
	}

	@Override
	public void setUrl(String path, boolean isWebp) {
		super.setUrl(path.startsWith("file://") ? path : "file://" + path, isWebp);
	}
}
