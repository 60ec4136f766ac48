/*
 * A value object whose equals and hashCode both use periodId, subjectId and name, with nulls
 * included. Instances from separate Gson parses therefore compare equal when the three strings
 * match. toString supplies the name for display.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A period (school stage) and subject a teacher can choose, mapped by Gson. Equal when all
 * fields are equal.
 */
public class PeriodEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String periodId;
	private String subjectId;
	private String name;

	public String getPeriodId() {
		return periodId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getName() {
		return name;
	}

	/** The name, as shown in the choice list. */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		// Folds the same three fields that equals checks, in the same order, with a multiplier of
		// 31, so equal objects always hash alike; a null field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((periodId == null) ? 0 : periodId.hashCode());
		result = prime * result + ((subjectId == null) ? 0 : subjectId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so an instance of a subclass never equals a
		// PeriodEntity.
		if (getClass() != obj.getClass())
			return false;
		PeriodEntity other = (PeriodEntity) obj;
		if (periodId == null) {
			if (other.periodId != null)
				return false;
		} else if (!periodId.equals(other.periodId))
			return false;
		if (subjectId == null) {
			if (other.subjectId != null)
				return false;
		} else if (!subjectId.equals(other.subjectId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
