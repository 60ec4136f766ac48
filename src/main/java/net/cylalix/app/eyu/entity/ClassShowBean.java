package net.cylalix.app.eyu.entity;

/**
 * One label/value pair of a class performance message.
 */
public class ClassShowBean {

	public String key;
	public String value;
}
