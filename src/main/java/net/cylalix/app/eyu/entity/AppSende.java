package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Recipient entry of a notice to publish; Gson writes it into the request body.
 */
public class AppSende implements Serializable {

	private static final long serialVersionUID = 1L;

}
