package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A knowledge point with its resources, mapped by Gson.
 */
public class Knowledge implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ResourceEntity> resourceList;

	public List<ResourceEntity> getResourceList() {
		return resourceList;
	}
}
