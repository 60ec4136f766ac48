package net.cylalix.app.eyu.pick;

/**
 * One video (or picture) file found on the device, by its path.
 */
public class ImageItem {

	private String path;

	public ImageItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
