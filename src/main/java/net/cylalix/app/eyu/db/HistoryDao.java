/*
 * Gives Message rows a second table, HISTORY, by reusing all of MessageDao's binding, reading and
 * key handling and changing only the table name. The static create and drop methods pass HISTORY
 * to MessageDao's shared table builders, so both tables always get the same 25 columns in the same
 * order. Because the row mapping is inherited, a column change in MessageDao reaches this table
 * too, and the Properties below must change with it.
 */
package net.cylalix.app.eyu.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HISTORY: one summary row per conversation or notification kind (message list),
 * stored as {@link Message} rows with the same columns as MESSAGE.
 */
public class HistoryDao extends MessageDao {

	/**
	 * Hides MessageDao.TABLENAME; the static methods in this class use this value, not MESSAGE.
	 */
	public static final String TABLENAME = "HISTORY";

	/**
	 * Properties of entity Message in table HISTORY.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * This class hides MessageDao.Properties with identical ordinals and column names, so
		 * queries on HISTORY can name columns through HistoryDao.Properties. Both lists must stay
		 * equal to the shared column order.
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

	public HistoryDao(DaoConfig config) {
		super(config);
	}

	public HistoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Static methods are not overridden, so this one hides MessageDao.createTable(db,
		// ifNotExists) and calls the package-private three-argument builder with HISTORY.
		createTable(db, ifNotExists, TABLENAME);
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Like createTable, this goes through the shared builder, so it drops only HISTORY and
		// leaves MESSAGE in place.
		dropTable(db, ifExists, TABLENAME);
	}

}
