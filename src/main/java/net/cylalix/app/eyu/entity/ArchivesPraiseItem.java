package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A picture shown in the picture praise screen.
 */
public class ArchivesPraiseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}
}
