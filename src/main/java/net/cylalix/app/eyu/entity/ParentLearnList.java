package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A list of parent school lessons, mapped by Gson.
 */
public class ParentLearnList implements Serializable {

	private static final long serialVersionUID = 1L;

}
