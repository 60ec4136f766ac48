/*
 * Maps ArchivesComment to the ARCHIVES_COMMENT table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into a prepared statement, and the
 * two readEntity methods build or fill an entity from a cursor row. All of them rely on one column
 * order: Properties ordinals 0–10, the CREATE TABLE columns, bind indexes 1–11 and cursor offsets
 * 0–10 must list the same fields in the same sequence. The key is the string id itself, so an
 * insert keeps whatever id the entity carries.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ARCHIVES_COMMENT (entity {@link ArchivesComment}), keyed by the comment id.
 */
public class ArchivesCommentDao extends AbstractDao<ArchivesComment, String> {

	public static final String TABLENAME = "ARCHIVES_COMMENT";

	/**
	 * Properties of entity ArchivesComment.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal must match the column's position in createTable and its cursor offset in
		 * readEntity; the fourth argument marks the primary key.
		 */
		public final static Property Id = new Property(0, String.class, "id", true, "ID");
		public final static Property Archives_id = new Property(1, String.class, "archives_id", false, "ARCHIVES_ID");
		public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
		public final static Property CreateTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
		public final static Property CreateUser = new Property(4, String.class, "createUser", false, "CREATE_USER");
		public final static Property HeadPic = new Property(5, String.class, "headPic", false, "HEAD_PIC");
		public final static Property PersonId = new Property(6, String.class, "personId", false, "PERSON_ID");
		public final static Property RealName = new Property(7, String.class, "realName", false, "REAL_NAME");
		public final static Property TopTime = new Property(8, long.class, "topTime", false, "TOP_TIME");
		public final static Property UserType = new Property(9, String.class, "userType", false, "USER_TYPE");
		public final static Property IsDelete = new Property(10, int.class, "isDelete", false, "IS_DELETE");
	};

	public ArchivesCommentDao(DaoConfig config) {
		super(config);
	}

	public ArchivesCommentDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, an existing table is left as it is, so a changed schema needs
		// dropTable first.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_COMMENT' (" + //
				"'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'ARCHIVES_ID' TEXT," + // 1: archives_id
				"'CONTENT' TEXT," + // 2: content
				"'CREATE_TIME' INTEGER NOT NULL ," + // 3: createTime
				"'CREATE_USER' TEXT," + // 4: createUser
				"'HEAD_PIC' TEXT," + // 5: headPic
				"'PERSON_ID' TEXT," + // 6: personId
				"'REAL_NAME' TEXT," + // 7: realName
				"'TOP_TIME' INTEGER NOT NULL ," + // 8: topTime
				"'USER_TYPE' TEXT," + // 9: userType
				"'IS_DELETE' INTEGER NOT NULL );"); // 10: isDelete
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_COMMENT'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ArchivesComment entity) {
		// Cleared first so that a null string skipped by bindString becomes NULL, not the value
		// left from the previous entity.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getId());
		bindString(stmt, 2, entity.getArchives_id());
		bindString(stmt, 3, entity.getContent());
		// Primitive fields are bound directly; an unset long binds 0, which satisfies the NOT NULL
		// column.
		stmt.bindLong(4, entity.getCreateTime());
		bindString(stmt, 5, entity.getCreateUser());
		bindString(stmt, 6, entity.getHeadPic());
		bindString(stmt, 7, entity.getPersonId());
		bindString(stmt, 8, entity.getRealName());
		stmt.bindLong(9, entity.getTopTime());
		bindString(stmt, 10, entity.getUserType());
		// Statement indexes start at 1 while cursor offsets start at 0: content is bound at index
		// 3 but read at offset + 2.
		stmt.bindLong(11, entity.getIsDelete());
	}

	/**
	 * Skips a null value and leaves that index unbound, which SQLite treats as NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The offset lets a caller read this entity from a later column range; the key sits at
		// offset + 0.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ArchivesComment readEntity(Cursor cursor, int offset) {
		ArchivesComment entity = new ArchivesComment();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ArchivesComment entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setArchives_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		// The column is NOT NULL, so getLong needs no null check here.
		entity.setCreateTime(cursor.getLong(offset + 3));
		entity.setCreateUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setHeadPic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPersonId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setRealName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setTopTime(cursor.getLong(offset + 8));
		entity.setUserType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setIsDelete(cursor.getInt(offset + 10));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(ArchivesComment entity, long rowId) {
		// The row id is ignored because the key is the string id, not an autoincrement column.
		return entity.getId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(ArchivesComment entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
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
