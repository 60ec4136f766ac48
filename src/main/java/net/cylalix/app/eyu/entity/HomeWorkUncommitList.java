package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The students of a class who have not and who have handed in (confirmed) a homework.
 */
public class HomeWorkUncommitList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HomeWorUncommitkItem> uncommitkItems;
	private List<HomeWorUncommitkItem> commitkItems;

	public List<HomeWorUncommitkItem> getUncommitkItems() {
		return uncommitkItems;
	}

	public List<HomeWorUncommitkItem> getCommitkItems() {
		return commitkItems;
	}
}
