/*
 * Maps User objects to rows of the USER SQLite table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes the seven string fields into a reused prepared statement,
 * and readKey and readEntity rebuild a key or a User from a cursor row. Column order is shared by
 * Properties, the CREATE TABLE text, bindValues (1-based, 1 to 7) and readEntity (0-based from
 * offset, 0 to 6), so adding or moving a column means changing all four. The key is the
 * caller-supplied personId, not an SQLite row id.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER (entity {@link User}), keyed by personId.
 */
public class UserDao extends AbstractDao<User, String> {

	public static final String TABLENAME = "USER";

	/**
	 * Properties of entity User.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 with the primary-key flag true; readKey reads this column at offset + 0.
		 */
		public final static Property PersonId = new Property(0, String.class, "personId", true, "PERSON_ID");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
		public final static Property UserType = new Property(3, String.class, "userType", false, "USER_TYPE");
		public final static Property Mobnum = new Property(4, String.class, "mobnum", false, "MOBNUM");
		public final static Property GroupId = new Property(5, String.class, "groupId", false, "GROUP_ID");
		/**
		 * State is the last column, ordinal 6, which bindValues binds at index 7.
		 */
		public final static Property State = new Property(6, String.class, "state", false, "STATE");
	};

	public UserDao(DaoConfig config) {
		super(config);
	}

	public UserDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, calling this when the table exists does nothing instead of
		// raising an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Only PERSON_ID is NOT NULL; the other six columns accept NULL, matching the
		// null-skipping bindString.
		db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
				"'PERSON_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: personId
				"'NAME' TEXT," + // 1: name
				"'ACCOUNT' TEXT," + // 2: account
				"'USER_TYPE' TEXT," + // 3: userType
				"'MOBNUM' TEXT," + // 4: mobnum
				"'GROUP_ID' TEXT," + // 5: groupId
				"'STATE' TEXT);"); // 6: state
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, User entity) {
		// Clearing first matters because bindString skips nulls: without it a null field would
		// keep the value bound for the previous entity.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getPersonId());
		bindString(stmt, 2, entity.getName());
		bindString(stmt, 3, entity.getAccount());
		bindString(stmt, 4, entity.getUserType());
		bindString(stmt, 5, entity.getMobnum());
		bindString(stmt, 6, entity.getGroupId());
		// Index 7 is the seventh column, STATE; indexes run one above the Property ordinals.
		bindString(stmt, 7, entity.getState());
	}

	/**
	 * A null value leaves the slot unbound, which SQLite treats as NULL after clearBindings.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor; for a plain query on USER it
		// is 0.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public User readEntity(Cursor cursor, int offset) {
		// Builds an empty User and fills it with the overload below, so both paths read columns
		// the same way.
		User entity = new User();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, User entity, int offset) {
		// Each column is checked with isNull so SQL NULL becomes a null String; for example a row
		// with no MOBNUM gives getMobnum() == null.
		entity.setPersonId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUserType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setMobnum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setGroupId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(User entity, long rowId) {
		// The key is personId as set by the caller; rowId is ignored, and a null personId breaks
		// the NOT NULL primary key on insert.
		return entity.getPersonId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(User entity) {
		// A null entity gives a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getPersonId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write values such as the key back into User objects.
		return true;
	}

}
