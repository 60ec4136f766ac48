package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The latest four pictures of a person, mapped by Gson.
 */
public class PersonFourPictures implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> urls;

	public List<String> getUrls() {
		return urls;
	}
}
