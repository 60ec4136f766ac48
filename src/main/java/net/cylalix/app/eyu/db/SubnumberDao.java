/*
 * Maps Subnumber objects to rows of the SUBNUMBER SQLite table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's five fields into a prepared
 * statement, and readKey and readEntity turn a cursor row back into a key or an entity. Column
 * order is shared by Properties, the CREATE TABLE text, bindValues (1-based) and readEntity
 * (0-based from offset), so a column change must touch all four in step. The key is the subType
 * string the caller sets, never an SQLite row id.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SUBNUMBER (entity {@link Subnumber}), keyed by subType.
 */
public class SubnumberDao extends AbstractDao<Subnumber, String> {

	public static final String TABLENAME = "SUBNUMBER";

	/**
	 * Properties of entity Subnumber.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 with the primary-key flag true; readKey and readEntity read this column at
		 * offset + 0.
		 */
		public final static Property SubType = new Property(0, String.class, "subType", true, "SUB_TYPE");
		public final static Property SubTypeName = new Property(1, String.class, "subTypeName", false, "SUB_TYPE_NAME");
		public final static Property SubTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
		public final static Property Photo = new Property(3, String.class, "photo", false, "PHOTO");
		/**
		 * A primitive long column, declared NOT NULL in createTable and read without a null check.
		 */
		public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
	};

	public SubnumberDao(DaoConfig config) {
		super(config);
	}

	public SubnumberDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, running this over an existing table does nothing instead of
		// failing with an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'SUBNUMBER' (" + //
				"'SUB_TYPE' TEXT PRIMARY KEY NOT NULL ," + // 0: subType
				"'SUB_TYPE_NAME' TEXT," + // 1: subTypeName
				"'SUB_TITLE' TEXT," + // 2: subTitle
				"'PHOTO' TEXT," + // 3: photo
				"'CREATE_TIME' INTEGER NOT NULL );"); // 4: createTime
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUBNUMBER'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Subnumber entity) {
		// The statement is reused across entities, and bindString skips nulls; clearing first
		// makes a null field bind as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getSubType());
		bindString(stmt, 2, entity.getSubTypeName());
		bindString(stmt, 3, entity.getSubTitle());
		bindString(stmt, 4, entity.getPhoto());
		// Bound with no null check, matching the NOT NULL CREATE_TIME column.
		stmt.bindLong(5, entity.getCreateTime());
	}

	/**
	 * A null value leaves the slot unbound, which SQLite reads as NULL once clearBindings has run.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, which lets a joined query
		// hold other columns before them.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Subnumber readEntity(Cursor cursor, int offset) {
		Subnumber entity = new Subnumber();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Subnumber entity, int offset) {
		entity.setSubType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setSubTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPhoto(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		// No isNull check, since CREATE_TIME is NOT NULL.
		entity.setCreateTime(cursor.getLong(offset + 4));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Subnumber entity, long rowId) {
		// The key is the subType the caller set, so rowId is ignored; inserting with a null
		// subType breaks the NOT NULL primary key.
		return entity.getSubType();
	}

	/** @inheritdoc */
	@Override
	public String getKey(Subnumber entity) {
		// A null entity gives a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getSubType();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write values such as the key back into entity objects.
		return true;
	}

}
