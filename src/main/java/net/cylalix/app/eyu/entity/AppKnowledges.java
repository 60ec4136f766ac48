package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A knowledge point of a teach plan.
 */
public class AppKnowledges implements Serializable {

	private static final long serialVersionUID = 1L;

	private String knowledgePointNo;

	public String getKnowledgePointNo() {
		return knowledgePointNo;
	}
}
