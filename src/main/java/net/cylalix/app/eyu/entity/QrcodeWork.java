package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A homework found by scanning its QR code, handed between the QR code screens.
 */
public class QrcodeWork implements Serializable {

	private static final long serialVersionUID = 1L;

}
