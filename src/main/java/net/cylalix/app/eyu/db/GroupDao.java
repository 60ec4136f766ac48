/*
 * Maps Group objects to the GROUPS table for greenDAO. The static methods create and drop the
 * table, bindValues writes one entity into an insert or update statement, readEntity fills an
 * entity from a cursor row, and the key methods use the text groupId as primary key. Column order
 * is the contract: the Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes
 * and the cursor offsets all follow the same order.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GROUPS (entity {@link Group}), keyed by groupId. ("GROUP" is an SQL keyword and
 * greenDAO does not quote table names in its queries.)
 */
public class GroupDao extends AbstractDao<Group, String> {

	public static final String TABLENAME = "GROUPS";

	/**
	 * Properties of entity Group.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal equals the column's position in the table and the cursor, and its bind
		 * index is the ordinal plus one; for example Photo has ordinal 5, is bound at 6 and is
		 * read at offset + 5.
		 */
		public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
		public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
		public final static Property CreaterId = new Property(2, String.class, "createrId", false, "CREATER_ID");
		public final static Property CreaterName = new Property(3, String.class, "createrName", false, "CREATER_NAME");
		public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
		public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
		public final static Property Members = new Property(6, String.class, "members", false, "MEMBERS");
		public final static Property IsOpen = new Property(7, boolean.class, "isOpen", false, "IS_OPEN");
		public final static Property State = new Property(8, String.class, "state", false, "STATE");
		public final static Property Often = new Property(9, Integer.class, "often", false, "OFTEN");
	};

	public GroupDao(DaoConfig config) {
		super(config);
	}

	public GroupDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true an existing GROUPS table is left untouched; with false, creating
		// the table a second time fails in SQLite.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
				"'GROUP_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
				"'GROUP_NAME' TEXT," + // 1: groupName
				"'CREATER_ID' TEXT," + // 2: createrId
				"'CREATER_NAME' TEXT," + // 3: createrName
				"'CREATE_TIME' INTEGER NOT NULL ," + // 4: createTime
				"'PHOTO' TEXT," + // 5: photo
				"'MEMBERS' TEXT," + // 6: members
				"'IS_OPEN' INTEGER NOT NULL ," + // 7: isOpen
				"'STATE' TEXT," + // 8: state
				"'OFTEN' INTEGER);"); // 9: often
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Group entity) {
		// Resetting all bindings first means every parameter skipped below stays NULL instead of
		// keeping a value from an earlier bind on the same statement.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getGroupId());
		bindString(stmt, 2, entity.getGroupName());
		bindString(stmt, 3, entity.getCreaterId());
		bindString(stmt, 4, entity.getCreaterName());
		stmt.bindLong(5, entity.getCreateTime());
		bindString(stmt, 6, entity.getPhoto());
		bindString(stmt, 7, entity.getMembers());
		// The boolean is stored as 1 or 0, and readEntity turns any non-zero value back into true.
		stmt.bindLong(8, entity.getIsOpen() ? 1l : 0l);
		bindString(stmt, 9, entity.getState());
		Integer often = entity.getOften();
		if (often != null) {
			stmt.bindLong(10, often);
		}
	}

	/**
	 * Skips null strings so they stay NULL after clearBindings.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Group readEntity(Cursor cursor, int offset) {
		// offset is the cursor index of GROUP_ID, so the same reader works when the group's
		// columns do not start at column 0.
		Group entity = new Group();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Group entity, int offset) {
		entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setGroupName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCreaterId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCreaterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		// CREATE_TIME and IS_OPEN are NOT NULL columns, so they are read without a null check.
		entity.setCreateTime(cursor.getLong(offset + 4));
		entity.setPhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setMembers(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setIsOpen(cursor.getShort(offset + 7) != 0);
		entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setOften(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Group entity, long rowId) {
		// The key is the groupId set by the caller, so the SQLite rowid returned by the insert is
		// ignored.
		return entity.getGroupId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(Group entity) {
		if (entity != null) {
			return entity.getGroupId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
