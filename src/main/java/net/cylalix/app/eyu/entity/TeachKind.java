package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * An article kind, mapped by Gson.
 */
public class TeachKind implements Serializable {

	private static final long serialVersionUID = 1L;

}
