package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A student of the class, mapped by Gson.
 */
public class ChildEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
