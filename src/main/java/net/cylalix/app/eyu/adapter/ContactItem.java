package net.cylalix.app.eyu.adapter;

import java.io.Serializable;

import net.cylalix.app.eyu.entity.OrganizeMember;

/**
 * One contact chosen in the contact picker; the picker returns an ArrayList of these under
 * "list". A member whose zimu is "-1" stands for a group.
 */
public class ContactItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrganizeMember organize;
}
