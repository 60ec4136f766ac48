package net.cylalix.app.eyu.widget.subscaleview;

/**
 * 图片来源：一个地址（http://、file:// 等），或者一个本地文件路径。
 */
public final class ImageSource {

	private final String mUri;

	private ImageSource(String uri) {
		mUri = uri;
	}

	/**
	 * A bare path such as /sdcard/a.jpg becomes file:///sdcard/a.jpg.
	 */
	public static ImageSource uri(String uri) {
		return new ImageSource(uri.startsWith("/") ? "file://" + uri : uri);
	}

	String getUri() {
		return mUri;
	}
}
