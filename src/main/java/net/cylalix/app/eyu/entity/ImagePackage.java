package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The picture urls handed to the picture viewer.
 */
public class ImagePackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> urls;

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
