package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A string map that can be put in an Intent.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public SerializableMap(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
