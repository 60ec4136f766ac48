package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A teaching resource. status 1 means already pushed, 0 not yet. imageList holds the preview
 * pictures of a document.
 */
public class ResourceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String resourceName;
	private int status;
	private List<String> imageList;
	private String fileUrl; // where the file (e.g. a video) is played from

	public String getId() {
		return id;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getStatus() {
		return status;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
}
