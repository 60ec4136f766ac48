/*
 * Maps ArchivesPraise objects to rows of the ARCHIVES_PRAISE SQLite table and back for the
 * greenDAO base class. The base class calls bindValues to fill insert and update statements and
 * calls readKey and readEntity to turn cursor rows into keys and objects. Property ordinal n
 * becomes statement slot n+1 and cursor column offset+n. The Properties list, the CREATE TABLE
 * column order, bindValues and both readEntity forms therefore have to change together. The
 * entity's own string id is the key throughout.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ARCHIVES_PRAISE (entity {@link ArchivesPraise}), keyed by the praise id.
 */
public class ArchivesPraiseDao extends AbstractDao<ArchivesPraise, String> {

	public static final String TABLENAME = "ARCHIVES_PRAISE";

	/**
	 * Properties of entity ArchivesPraise.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the only property flagged as primary key; readKey, getKey and
		 * updateKeyAfterInsert all work from this column.
		 */
		public final static Property Id = new Property(0, String.class, "id", true, "ID");
		public final static Property Archives_id = new Property(1, String.class, "archives_id", false, "ARCHIVES_ID");
		/**
		 * The only non-text column; the table declares it NOT NULL, so it is bound with bindLong
		 * and read with getLong without any null check, and an unset value is stored as 0.
		 */
		public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
		public final static Property CreateUser = new Property(3, String.class, "createUser", false, "CREATE_USER");
		public final static Property GradeSectionId = new Property(4, String.class, "gradeSectionId", false, "GRADE_SECTION_ID");
		public final static Property GradeSectionName = new Property(5, String.class, "gradeSectionName", false, "GRADE_SECTION_NAME");
		public final static Property HeadPic = new Property(6, String.class, "headPic", false, "HEAD_PIC");
		public final static Property PersonId = new Property(7, String.class, "personId", false, "PERSON_ID");
		public final static Property RealName = new Property(8, String.class, "realName", false, "REAL_NAME");
		public final static Property PersonName = new Property(9, String.class, "personName", false, "PERSON_NAME");
	};

	public ArchivesPraiseDao(DaoConfig config) {
		super(config);
	}

	public ArchivesPraiseDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With true the statement gains IF NOT EXISTS, so calling it on a database that already
		// has the table does nothing instead of raising an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_PRAISE' (" + //
				"'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'ARCHIVES_ID' TEXT," + // 1: archives_id
				"'CREATE_TIME' INTEGER NOT NULL ," + // 2: createTime
				"'CREATE_USER' TEXT," + // 3: createUser
				"'GRADE_SECTION_ID' TEXT," + // 4: gradeSectionId
				"'GRADE_SECTION_NAME' TEXT," + // 5: gradeSectionName
				"'HEAD_PIC' TEXT," + // 6: headPic
				"'PERSON_ID' TEXT," + // 7: personId
				"'REAL_NAME' TEXT," + // 8: realName
				"'PERSON_NAME' TEXT);"); // 9: personName
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_PRAISE'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ArchivesPraise entity) {
		// Clearing first is required because bindString below skips null values: after
		// clearBindings an unbound slot holds NULL, while a reused statement without the clear
		// would keep the previous entity's value in that slot.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getId());
		bindString(stmt, 2, entity.getArchives_id());
		// Slot 3 is ordinal 2 plus one, since statement slots count from 1 while Property ordinals
		// count from 0.
		stmt.bindLong(3, entity.getCreateTime());
		bindString(stmt, 4, entity.getCreateUser());
		bindString(stmt, 5, entity.getGradeSectionId());
		bindString(stmt, 6, entity.getGradeSectionName());
		bindString(stmt, 7, entity.getHeadPic());
		bindString(stmt, 8, entity.getPersonId());
		bindString(stmt, 9, entity.getRealName());
		bindString(stmt, 10, entity.getPersonName());
	}

	/**
	 * Binds only non-null text, because SQLiteStatement.bindString rejects null; a null field
	 * stays NULL through the earlier clearBindings.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// offset is the cursor column where this table's columns begin, so the key is read from
		// the first of them and a stored NULL comes back as null.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ArchivesPraise readEntity(Cursor cursor, int offset) {
		ArchivesPraise entity = new ArchivesPraise();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ArchivesPraise entity, int offset) {
		// Overwrites every field of an existing instance in place; each text column is tested with
		// isNull first so a stored NULL is returned as null rather than as text.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setArchives_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCreateTime(cursor.getLong(offset + 2));
		entity.setCreateUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setGradeSectionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setGradeSectionName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setHeadPic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setPersonId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setRealName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPersonName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(ArchivesPraise entity, long rowId) {
		// The key is the string id the entity already carries, not anything SQLite assigns, so
		// rowId is not used.
		return entity.getId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(ArchivesPraise entity) {
		// A null entity yields a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returns true; every column has a setter, which the three-argument readEntity uses to
		// refresh an instance in place.
		return true;
	}

}
