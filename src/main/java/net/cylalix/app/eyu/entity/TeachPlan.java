package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A teach plan with its knowledge points, mapped by Gson.
 */
public class TeachPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String beginStr;
	private String endStr;
	private List<AppKnowledges> appKnowledges;

	public String getBeginStr() {
		return beginStr;
	}

	public String getEndStr() {
		return endStr;
	}

	public List<AppKnowledges> getAppKnowledges() {
		return appKnowledges;
	}
}
