package net.cylalix.app.eyu.entity;

/**
 * A template shown in the template list: its name and background drawable.
 */
public class TemplateBean {

	private String name;
	private int resId;

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
