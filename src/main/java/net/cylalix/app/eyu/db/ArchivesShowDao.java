/*
 * Maps ArchivesShow objects to the 37-column ARCHIVES_SHOW SQLite table for the greenDAO base
 * class. The base class calls bindValues to fill insert and update statements and calls readKey
 * and one of the two readEntity forms to turn cursor rows back into objects. Every member relies
 * on one fixed column order. Property ordinal n is statement slot n+1 and cursor column offset+n.
 * Text is stored as TEXT, and int, long and boolean are stored as INTEGER, with booleans written
 * as 1 or 0. Only the Integer field isContentUrl keeps a NULL distinct from 0.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ARCHIVES_SHOW (entity {@link ArchivesShow}), keyed by the server id.
 */
public class ArchivesShowDao extends AbstractDao<ArchivesShow, String> {

	/**
	 * The same name is hard-coded in createTable and dropTable, so renaming the table means
	 * changing all three.
	 */
	public static final String TABLENAME = "ARCHIVES_SHOW";

	/**
	 * Properties of entity ArchivesShow.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the only primary-key property; its value is the entity key returned by
		 * readKey and getKey.
		 */
		public final static Property Id = new Property(0, String.class, "id", true, "ID");
		public final static Property GroupShowType = new Property(1, String.class, "groupShowType", false, "GROUP_SHOW_TYPE");
		public final static Property GroupShowName = new Property(2, String.class, "groupShowName", false, "GROUP_SHOW_NAME");
		public final static Property ClassId = new Property(3, String.class, "classId", false, "CLASS_ID");
		public final static Property ClassName = new Property(4, String.class, "className", false, "CLASS_NAME");
		public final static Property SchoolId = new Property(5, String.class, "schoolId", false, "SCHOOL_ID");
		public final static Property SchoolName = new Property(6, String.class, "schoolName", false, "SCHOOL_NAME");
		public final static Property GradeSectionId = new Property(7, String.class, "gradeSectionId", false, "GRADE_SECTION_ID");
		public final static Property GradeSectionName = new Property(8, String.class, "gradeSectionName", false, "GRADE_SECTION_NAME");
		public final static Property PublisherName = new Property(9, String.class, "publisherName", false, "PUBLISHER_NAME");
		/**
		 * First non-text column; the long, int and boolean properties are all backed by NOT NULL
		 * INTEGER columns.
		 */
		public final static Property PublishDate = new Property(10, long.class, "publishDate", false, "PUBLISH_DATE");
		public final static Property PublisherId = new Property(11, String.class, "publisherId", false, "PUBLISHER_ID");
		public final static Property PublishContent = new Property(12, String.class, "publishContent", false, "PUBLISH_CONTENT");
		public final static Property PublishType = new Property(13, String.class, "publishType", false, "PUBLISH_TYPE");
		public final static Property PublishComment = new Property(14, int.class, "publishComment", false, "PUBLISH_COMMENT");
		public final static Property UserType = new Property(15, String.class, "userType", false, "USER_TYPE");
		public final static Property PraiseCount = new Property(16, int.class, "praiseCount", false, "PRAISE_COUNT");
		public final static Property ContentType = new Property(17, int.class, "contentType", false, "CONTENT_TYPE");
		public final static Property JourneyTemplate = new Property(18, String.class, "journeyTemplate", false, "JOURNEY_TEMPLATE");
		/**
		 * A boolean kept in an INTEGER column named DELETE; the quoting in createTable is what
		 * allows this SQL keyword as a column name.
		 */
		public final static Property Delete = new Property(19, boolean.class, "delete", false, "DELETE");
		public final static Property PicUrl = new Property(20, String.class, "picUrl", false, "PIC_URL");
		public final static Property SoundUrl = new Property(21, String.class, "soundUrl", false, "SOUND_URL");
		public final static Property Grade = new Property(22, String.class, "grade", false, "GRADE");
		public final static Property State = new Property(23, boolean.class, "state", false, "STATE");
		public final static Property PublisherChildName = new Property(24, String.class, "publisherChildName", false, "PUBLISHER_CHILD_NAME");
		public final static Property PublisherChildId = new Property(25, String.class, "publisherChildId", false, "PUBLISHER_CHILD_ID");
		public final static Property ShareDate = new Property(26, long.class, "shareDate", false, "SHARE_DATE");
		public final static Property WebpUrl = new Property(27, String.class, "webpUrl", false, "WEBP_URL");
		public final static Property FileType = new Property(28, int.class, "fileType", false, "FILE_TYPE");
		public final static Property SmallPicUrl = new Property(29, String.class, "smallPicUrl", false, "SMALL_PIC_URL");
		public final static Property BigPicUrl = new Property(30, String.class, "bigPicUrl", false, "BIG_PIC_URL");
		/**
		 * Spelled with a lower-case first letter, unlike its neighbours; code that builds queries
		 * refers to it as Properties.isFromNet, and isSendSuccess likewise.
		 */
		public final static Property isFromNet = new Property(31, boolean.class, "isFromNet", false, "IS_FROM_NET");
		public final static Property isSendSuccess = new Property(32, boolean.class, "isSendSuccess", false, "IS_SEND_SUCCESS");
		/**
		 * The only boxed numeric property, so its column is the only INTEGER one declared without
		 * NOT NULL.
		 */
		public final static Property IsContentUrl = new Property(33, Integer.class, "isContentUrl", false, "IS_CONTENT_URL");
		public final static Property Title = new Property(34, String.class, "title", false, "TITLE");
		public final static Property ContentUrl = new Property(35, String.class, "contentUrl", false, "CONTENT_URL");
		/**
		 * Last ordinal, 36, which bindValues binds as slot 37 and both readEntity forms read as
		 * offset+36.
		 */
		public final static Property Introduce = new Property(36, String.class, "introduce", false, "INTRODUCE");
	};

	public ArchivesShowDao(DaoConfig config) {
		super(config);
	}

	public ArchivesShowDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With true the statement gains IF NOT EXISTS, so repeating the call leaves an existing
		// table and its rows alone.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_SHOW' (" + //
				"'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'GROUP_SHOW_TYPE' TEXT," + // 1: groupShowType
				"'GROUP_SHOW_NAME' TEXT," + // 2: groupShowName
				"'CLASS_ID' TEXT," + // 3: classId
				"'CLASS_NAME' TEXT," + // 4: className
				"'SCHOOL_ID' TEXT," + // 5: schoolId
				"'SCHOOL_NAME' TEXT," + // 6: schoolName
				"'GRADE_SECTION_ID' TEXT," + // 7: gradeSectionId
				"'GRADE_SECTION_NAME' TEXT," + // 8: gradeSectionName
				"'PUBLISHER_NAME' TEXT," + // 9: publisherName
				"'PUBLISH_DATE' INTEGER NOT NULL ," + // 10: publishDate
				"'PUBLISHER_ID' TEXT," + // 11: publisherId
				"'PUBLISH_CONTENT' TEXT," + // 12: publishContent
				"'PUBLISH_TYPE' TEXT," + // 13: publishType
				"'PUBLISH_COMMENT' INTEGER NOT NULL ," + // 14: publishComment
				"'USER_TYPE' TEXT," + // 15: userType
				"'PRAISE_COUNT' INTEGER NOT NULL ," + // 16: praiseCount
				"'CONTENT_TYPE' INTEGER NOT NULL ," + // 17: contentType
				"'JOURNEY_TEMPLATE' TEXT," + // 18: journeyTemplate
				"'DELETE' INTEGER NOT NULL ," + // 19: delete
				"'PIC_URL' TEXT," + // 20: picUrl
				"'SOUND_URL' TEXT," + // 21: soundUrl
				"'GRADE' TEXT," + // 22: grade
				"'STATE' INTEGER NOT NULL ," + // 23: state
				"'PUBLISHER_CHILD_NAME' TEXT," + // 24: publisherChildName
				"'PUBLISHER_CHILD_ID' TEXT," + // 25: publisherChildId
				"'SHARE_DATE' INTEGER NOT NULL ," + // 26: shareDate
				"'WEBP_URL' TEXT," + // 27: webpUrl
				"'FILE_TYPE' INTEGER NOT NULL ," + // 28: fileType
				"'SMALL_PIC_URL' TEXT," + // 29: smallPicUrl
				"'BIG_PIC_URL' TEXT," + // 30: bigPicUrl
				"'IS_FROM_NET' INTEGER NOT NULL ," + // 31: isFromNet
				"'IS_SEND_SUCCESS' INTEGER NOT NULL ," + // 32: isSendSuccess
				"'IS_CONTENT_URL' INTEGER," + // 33: isContentUrl
				"'TITLE' TEXT," + // 34: title
				"'CONTENT_URL' TEXT," + // 35: contentUrl
				"'INTRODUCE' TEXT);"); // 36: introduce
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With true a missing table is ignored; with false SQLite raises an error when the table
		// is absent.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_SHOW'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ArchivesShow entity) {
		// Clearing first lets the null-skipping binds below leave NULL in the slot; without it a
		// reused statement would keep the previous entity's value there.
		stmt.clearBindings();
		bindString(stmt, 1, entity.getId());
		bindString(stmt, 2, entity.getGroupShowType());
		bindString(stmt, 3, entity.getGroupShowName());
		bindString(stmt, 4, entity.getClassId());
		bindString(stmt, 5, entity.getClassName());
		bindString(stmt, 6, entity.getSchoolId());
		bindString(stmt, 7, entity.getSchoolName());
		bindString(stmt, 8, entity.getGradeSectionId());
		bindString(stmt, 9, entity.getGradeSectionName());
		bindString(stmt, 10, entity.getPublisherName());
		// The long, int and boolean fields are bound unconditionally, because their columns are
		// NOT NULL and a primitive field always has a value.
		stmt.bindLong(11, entity.getPublishDate());
		bindString(stmt, 12, entity.getPublisherId());
		bindString(stmt, 13, entity.getPublishContent());
		bindString(stmt, 14, entity.getPublishType());
		stmt.bindLong(15, entity.getPublishComment());
		bindString(stmt, 16, entity.getUserType());
		stmt.bindLong(17, entity.getPraiseCount());
		stmt.bindLong(18, entity.getContentType());
		bindString(stmt, 19, entity.getJourneyTemplate());
		// Booleans become 1 or 0; for example delete = true binds 1 into slot 20, and readEntity
		// later turns 1 back into true through getShort(offset + 19) != 0.
		stmt.bindLong(20, entity.getDelete() ? 1l : 0l);
		bindString(stmt, 21, entity.getPicUrl());
		bindString(stmt, 22, entity.getSoundUrl());
		bindString(stmt, 23, entity.getGrade());
		stmt.bindLong(24, entity.getState() ? 1l : 0l);
		bindString(stmt, 25, entity.getPublisherChildName());
		bindString(stmt, 26, entity.getPublisherChildId());
		stmt.bindLong(27, entity.getShareDate());
		bindString(stmt, 28, entity.getWebpUrl());
		stmt.bindLong(29, entity.getFileType());
		bindString(stmt, 30, entity.getSmallPicUrl());
		bindString(stmt, 31, entity.getBigPicUrl());
		stmt.bindLong(32, entity.getIsFromNet() ? 1l : 0l);
		stmt.bindLong(33, entity.getIsSendSuccess() ? 1l : 0l);
		// The boxed value is read once into a local so that the null test and the bind use the
		// same value.
		Integer isContentUrl = entity.getIsContentUrl();
		if (isContentUrl != null) {
			// Binding only when non-null leaves slot 34 as NULL after clearBindings, so an absent
			// value is stored as NULL rather than 0.
			stmt.bindLong(34, isContentUrl);
		}
		bindString(stmt, 35, entity.getTitle());
		bindString(stmt, 36, entity.getContentUrl());
		// Slot 37 matches the 37 columns listed in createTable.
		bindString(stmt, 37, entity.getIntroduce());
	}

	/**
	 * Skips null text because SQLiteStatement.bindString rejects null; the earlier clearBindings
	 * keeps the skipped slot NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the first column of this table's block in the cursor, which starts at offset.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ArchivesShow readEntity(Cursor cursor, int offset) {
		// Builds a new instance by passing the columns to the constructor positionally, each
		// trailing comment naming the parameter; one position out of step would put a value into
		// the wrong field without any error when the types still match.
		ArchivesShow entity = new ArchivesShow( //
			cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupShowType
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupShowName
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classId
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // className
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // schoolId
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // schoolName
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gradeSectionId
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gradeSectionName
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // publisherName
			cursor.getLong(offset + 10), // publishDate
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // publisherId
			cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // publishContent
			cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // publishType
			cursor.getInt(offset + 14), // publishComment
			cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userType
			cursor.getInt(offset + 16), // praiseCount
			cursor.getInt(offset + 17), // contentType
			cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // journeyTemplate
			cursor.getShort(offset + 19) != 0, // delete
			cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // picUrl
			cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // soundUrl
			cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // grade
			cursor.getShort(offset + 23) != 0, // state
			cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // publisherChildName
			cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // publisherChildId
			cursor.getLong(offset + 26), // shareDate
			cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // webpUrl
			cursor.getInt(offset + 28), // fileType
			cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // smallPicUrl
			cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // bigPicUrl
			cursor.getShort(offset + 31) != 0, // isFromNet
			cursor.getShort(offset + 32) != 0, // isSendSuccess
			cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // isContentUrl
			cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // title
			cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // contentUrl
			cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36) // introduce
		);
		// The comment and praise lists are not filled here and stay null.
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ArchivesShow entity, int offset) {
		// Refreshes an existing instance in place using the same offsets as the constructor path,
		// so both forms must be edited together when columns change.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setGroupShowType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setGroupShowName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setClassId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setClassName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setSchoolId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setSchoolName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setGradeSectionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setGradeSectionName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPublisherName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setPublishDate(cursor.getLong(offset + 10));
		entity.setPublisherId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setPublishContent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setPublishType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setPublishComment(cursor.getInt(offset + 14));
		entity.setUserType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setPraiseCount(cursor.getInt(offset + 16));
		entity.setContentType(cursor.getInt(offset + 17));
		entity.setJourneyTemplate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		// Same 1/0 to boolean conversion as the constructor path.
		entity.setDelete(cursor.getShort(offset + 19) != 0);
		entity.setPicUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setSoundUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
		entity.setGrade(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
		entity.setState(cursor.getShort(offset + 23) != 0);
		entity.setPublisherChildName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
		entity.setPublisherChildId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
		entity.setShareDate(cursor.getLong(offset + 26));
		entity.setWebpUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
		entity.setFileType(cursor.getInt(offset + 28));
		entity.setSmallPicUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
		entity.setBigPicUrl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
		entity.setIsFromNet(cursor.getShort(offset + 31) != 0);
		entity.setIsSendSuccess(cursor.getShort(offset + 32) != 0);
		// The isNull test keeps a stored NULL as null, not 0.
		entity.setIsContentUrl(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
		entity.setTitle(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
		entity.setContentUrl(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
		// The lists of comments and praises are left as they were on the instance, since no column
		// holds them.
		entity.setIntroduce(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(ArchivesShow entity, long rowId) {
		// The key comes from the entity's own id, so the SQLite rowId passed in is not used.
		return entity.getId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(ArchivesShow entity) {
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
		// Returns true; every column has a setter, which the three-argument readEntity uses to
		// refresh an instance in place.
		return true;
	}

}
