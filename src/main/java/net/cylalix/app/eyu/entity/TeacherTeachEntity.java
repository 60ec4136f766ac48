/*
 * Groups a period, an edition and a volume selection into one value. toString joins their names
 * with slashes. equals and hashCode compare all three parts through their own equals and hashCode,
 * so two instances with equal parts can stand for the same key in maps and sets.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class TeacherTeachEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	private PeriodEntity periodEntity;
	private EditionEntity editionEntity;
	private VolumeEntity volumeEntity;

	public PeriodEntity getPeriodEntity() {
		return periodEntity;
	}
	public void setPeriodEntity(PeriodEntity periodEntity) {
		this.periodEntity = periodEntity;
	}
	public EditionEntity getEditionEntity() {
		return editionEntity;
	}
	public void setEditionEntity(EditionEntity editionEntity) {
		this.editionEntity = editionEntity;
	}
	public VolumeEntity getVolumeEntity() {
		return volumeEntity;
	}
	public void setVolumeEntity(VolumeEntity volumeEntity) {
		this.volumeEntity = volumeEntity;
	}

	/**
	 * Needs all three parts to be non-null, unlike equals and hashCode, which accept nulls. Names
	 * "A", "B" and "C" give "A/B/C".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(periodEntity.getName());
		builder.append("/");
		builder.append(editionEntity.getName());
		builder.append("/");
		builder.append(volumeEntity.getName());
		return builder.toString();
	}

    /**
     * Folds in edition, then period, then volume, with a null part counting as 0. With all three
     * null: 31*(31*(31*1+0)+0)+0 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((editionEntity == null) ? 0 : editionEntity.hashCode());
        result = prime * result
                + ((periodEntity == null) ? 0 : periodEntity.hashCode());
        result = prime * result
                + ((volumeEntity == null) ? 0 : volumeEntity.hashCode());
        return result;
    }

    /**
     * Each part is compared with its own equals, so if a part class does not override it, the
     * comparison falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TeacherTeachEntity other = (TeacherTeachEntity) obj;
        if (editionEntity == null) {
            if (other.editionEntity != null)
                return false;
        } else if (!editionEntity.equals(other.editionEntity))
            return false;
        if (periodEntity == null) {
            if (other.periodEntity != null)
                return false;
        } else if (!periodEntity.equals(other.periodEntity))
            return false;
        if (volumeEntity == null) {
            if (other.volumeEntity != null)
                return false;
        } else if (!volumeEntity.equals(other.volumeEntity))
            return false;
        return true;
    }
}
