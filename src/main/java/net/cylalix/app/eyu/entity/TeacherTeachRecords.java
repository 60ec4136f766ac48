package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The period/edition/volume choices of a teacher, most recent first, cached with saveObject.
 */
public class TeacherTeachRecords implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TeacherTeachEntity> records = new ArrayList<TeacherTeachEntity>();

	/** Puts the choice first; an equal earlier choice is removed. */
	public void addTeacherTeach(TeacherTeachEntity entity) {
		records.remove(entity);
		records.add(0, entity);
	}
}
