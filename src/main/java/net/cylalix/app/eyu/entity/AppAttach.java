package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Attachment entry of a notice to publish; Gson writes it into the request body.
 */
public class AppAttach implements Serializable {

	private static final long serialVersionUID = 1L;

}
