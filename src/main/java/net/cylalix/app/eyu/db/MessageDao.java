/*
 * Maps Message objects to the MESSAGE table for greenDAO and provides the shared table builders
 * that HistoryDao uses for HISTORY. bindValues writes the 25 fields into a statement, readEntity
 * reads them back from a cursor, and the key methods tie the entity's id to SQLite's integer
 * rowid, which the insert path writes back into the entity. The Properties ordinals, the CREATE
 * TABLE column list, the 1-based bind indexes and the cursor offsets all follow one column order,
 * so a new column must go in the same position in all four.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MESSAGE (entity {@link Message}). HistoryDao uses the same columns in table HISTORY.
 */
public class MessageDao extends AbstractDao<Message, Long> {

	public static final String TABLENAME = "MESSAGE";

	/**
	 * Properties of entity Message.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal n is bound at index n + 1 and read at offset + n; for example CreateTime has
		 * ordinal 10, is bound at 11 and is read at offset + 10.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
		public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
		public final static Property IsGroup = new Property(3, int.class, "isGroup", false, "IS_GROUP");
		public final static Property FromId = new Property(4, String.class, "fromId", false, "FROM_ID");
		public final static Property FromName = new Property(5, String.class, "fromName", false, "FROM_NAME");
		public final static Property ToId = new Property(6, String.class, "toId", false, "TO_ID");
		public final static Property ToName = new Property(7, String.class, "toName", false, "TO_NAME");
		public final static Property UserType = new Property(8, String.class, "userType", false, "USER_TYPE");
		public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
		public final static Property CreateTime = new Property(10, long.class, "createTime", false, "CREATE_TIME");
		public final static Property ReadTime = new Property(11, Long.class, "readTime", false, "READ_TIME");
		public final static Property State = new Property(12, Integer.class, "state", false, "STATE");
		public final static Property FromOrTo = new Property(13, int.class, "fromOrTo", false, "FROM_OR_TO");
		public final static Property Photo = new Property(14, String.class, "photo", false, "PHOTO");
		public final static Property IsOpen = new Property(15, boolean.class, "isOpen", false, "IS_OPEN");
		public final static Property MetaData = new Property(16, Long.class, "metaData", false, "META_DATA");
		public final static Property Latitude = new Property(17, double.class, "latitude", false, "LATITUDE");
		public final static Property Longitude = new Property(18, double.class, "longitude", false, "LONGITUDE");
		public final static Property SubType = new Property(19, String.class, "subType", false, "SUB_TYPE");
		public final static Property SubTypeName = new Property(20, String.class, "subTypeName", false, "SUB_TYPE_NAME");
		public final static Property SubTypeImage = new Property(21, String.class, "subTypeImage", false, "SUB_TYPE_IMAGE");
		public final static Property IsLock = new Property(22, Boolean.class, "isLock", false, "IS_LOCK");
		public final static Property TopTime = new Property(23, Long.class, "topTime", false, "TOP_TIME");
		public final static Property VoiceRead = new Property(24, boolean.class, "voiceRead", false, "VOICE_READ");
	};

	public MessageDao(DaoConfig config) {
		super(config);
	}

	public MessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Delegates with MESSAGE so that MESSAGE and HISTORY are created from the same column
		// list.
		createTable(db, ifNotExists, TABLENAME);
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		dropTable(db, ifExists, TABLENAME);
	}

	/**
	 * Package-private so that HistoryDao can build its own table. The name is placed between
	 * single quotes, and ifNotExists adds IF NOT EXISTS so an existing table is left as it is.
	 */
	static void createTable(SQLiteDatabase db, boolean ifNotExists, String tablename) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it in when the
		// insert binds NULL there.
		db.execSQL("CREATE TABLE " + constraint + "'" + tablename + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'MSG_ID' TEXT," + // 1: msgId
				"'TYPE' INTEGER," + // 2: type
				"'IS_GROUP' INTEGER NOT NULL ," + // 3: isGroup
				"'FROM_ID' TEXT," + // 4: fromId
				"'FROM_NAME' TEXT," + // 5: fromName
				"'TO_ID' TEXT," + // 6: toId
				"'TO_NAME' TEXT," + // 7: toName
				"'USER_TYPE' TEXT," + // 8: userType
				"'CONTENT' TEXT," + // 9: content
				"'CREATE_TIME' INTEGER NOT NULL ," + // 10: createTime
				"'READ_TIME' INTEGER," + // 11: readTime
				"'STATE' INTEGER," + // 12: state
				"'FROM_OR_TO' INTEGER NOT NULL ," + // 13: fromOrTo
				"'PHOTO' TEXT," + // 14: photo
				"'IS_OPEN' INTEGER NOT NULL ," + // 15: isOpen
				"'META_DATA' INTEGER," + // 16: metaData
				"'LATITUDE' REAL NOT NULL ," + // 17: latitude
				"'LONGITUDE' REAL NOT NULL ," + // 18: longitude
				"'SUB_TYPE' TEXT," + // 19: subType
				"'SUB_TYPE_NAME' TEXT," + // 20: subTypeName
				"'SUB_TYPE_IMAGE' TEXT," + // 21: subTypeImage
				"'IS_LOCK' INTEGER," + // 22: isLock
				"'TOP_TIME' INTEGER," + // 23: topTime
				"'VOICE_READ' INTEGER NOT NULL );"); // 24: voiceRead
	}

	static void dropTable(SQLiteDatabase db, boolean ifExists, String tablename) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tablename + "'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Message entity) {
		// Clearing first leaves every parameter NULL, so each null value skipped below is stored
		// as NULL rather than a value left from an earlier row bound on this statement.
		stmt.clearBindings();

		// A new message or a clone has a null id, so _id stays NULL and SQLite assigns the next
		// rowid; a set id targets that row.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		bindString(stmt, 2, entity.getMsgId());
		Integer type = entity.getType();
		if (type != null) {
			stmt.bindLong(3, type);
		}
		stmt.bindLong(4, entity.getIsGroup());
		bindString(stmt, 5, entity.getFromId());
		bindString(stmt, 6, entity.getFromName());
		bindString(stmt, 7, entity.getToId());
		bindString(stmt, 8, entity.getToName());
		bindString(stmt, 9, entity.getUserType());
		bindString(stmt, 10, entity.getContent());
		stmt.bindLong(11, entity.getCreateTime());
		Long readTime = entity.getReadTime();
		if (readTime != null) {
			stmt.bindLong(12, readTime);
		}
		// getState() maps null to 0, so this check always passes and STATE is written as 0 for a
		// message whose state is null.
		Integer state = entity.getState();
		if (state != null) {
			stmt.bindLong(13, state);
		}
		stmt.bindLong(14, entity.getFromOrTo());
		bindString(stmt, 15, entity.getPhoto());
		stmt.bindLong(16, entity.getIsOpen() ? 1l : 0l);
		// getMetaData() cannot return null here, since the field starts at 0L and its setter takes
		// a primitive.
		Long metaData = entity.getMetaData();
		if (metaData != null) {
			stmt.bindLong(17, metaData);
		}
		stmt.bindDouble(18, entity.getLatitude());
		stmt.bindDouble(19, entity.getLongitude());
		bindString(stmt, 20, entity.getSubType());
		bindString(stmt, 21, entity.getSubTypeName());
		bindString(stmt, 22, entity.getSubTypeImage());
		// The three-state Boolean is stored as 1, 0 or NULL, and readEntity maps NULL back to
		// null.
		Boolean isLock = entity.getIsLock();
		if (isLock != null) {
			stmt.bindLong(23, isLock ? 1l : 0l);
		}
		Long topTime = entity.getTopTime();
		if (topTime != null) {
			stmt.bindLong(24, topTime);
		}
		stmt.bindLong(25, entity.getVoiceRead() ? 1l : 0l);
	}

	/**
	 * Leaves a null string unbound, which after clearBindings stores NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads _id at the cursor offset; a NULL there gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Message readEntity(Cursor cursor, int offset) {
		Message entity = new Message();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Message entity, int offset) {
		// Fills the entity in column order starting at offset, so rows whose Message columns begin
		// later in a wider cursor are read correctly. NOT NULL columns such as IS_GROUP,
		// CREATE_TIME and LATITUDE are read without a null check.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setIsGroup(cursor.getInt(offset + 3));
		entity.setFromId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setFromName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setToId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setToName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setUserType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setCreateTime(cursor.getLong(offset + 10));
		entity.setReadTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
		// A NULL STATE is passed on as null, and Message.getState() then reports it as 0.
		entity.setState(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setFromOrTo(cursor.getInt(offset + 13));
		entity.setPhoto(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		// Booleans are stored as 0 or 1, and any non-zero value reads as true.
		entity.setIsOpen(cursor.getShort(offset + 15) != 0);
		// a missing META_DATA reads as 0 (setMetaData takes a primitive)
		entity.setMetaData(cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16));
		entity.setLatitude(cursor.getDouble(offset + 17));
		entity.setLongitude(cursor.getDouble(offset + 18));
		entity.setSubType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setSubTypeName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setSubTypeImage(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
		entity.setIsLock(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
		entity.setTopTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
		entity.setVoiceRead(cursor.getShort(offset + 24) != 0);
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Message entity, long rowId) {
		// Stores the rowid in the entity so that later updates and deletes by key reach the
		// inserted row; for example, an insert that returns rowid 57 leaves getId() equal to 57.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(Message entity) {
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
