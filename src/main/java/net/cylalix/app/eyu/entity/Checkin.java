package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Activity check-in reply, mapped by Gson.
 */
public class Checkin implements Serializable {

	private static final long serialVersionUID = 1L;

}
