/*
 * Holds an edition volume's grade id, volume id and name. There are no setters, so these values
 * come from deserialization. Equality and hashing both use all three fields and allow nulls, so
 * equal volumes match in lists and hash sets.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A volume (grade and term) of an edition, mapped by Gson. Equal when all fields are equal.
 */
public class VolumeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gradeId;
	private String volumeId;
	private String name;

	public String getGradeId() {
		return gradeId;
	}

	public String getVolumeId() {
		return volumeId;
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
		// With all three fields null, the result is 31*(31*(31*1+0)+0)+0 = 29791. Equal objects
		// always give equal hashes, because both methods use the same fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gradeId == null) ? 0 : gradeId.hashCode());
		result = prime * result + ((volumeId == null) ? 0 : volumeId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a VolumeEntity, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		VolumeEntity other = (VolumeEntity) obj;
		// A null field matches only another null field. Otherwise String.equals compares the text.
		if (gradeId == null) {
			if (other.gradeId != null)
				return false;
		} else if (!gradeId.equals(other.gradeId))
			return false;
		if (volumeId == null) {
			if (other.volumeId != null)
				return false;
		} else if (!volumeId.equals(other.volumeId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
