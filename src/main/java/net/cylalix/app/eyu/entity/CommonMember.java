package net.cylalix.app.eyu.entity;

/**
 * A chosen recipient: a whole class (object is the Organize) or one member (object is the
 * OrganizeMember).
 */
public class CommonMember {

	private String id;
	private String name;
	private Object object;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
