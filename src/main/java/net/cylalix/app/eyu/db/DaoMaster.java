/*
 * Ties the eight entity DAOs to one SQLite database at schema version 1. Its static methods create
 * or drop every table. OpenHelper creates them on first open, and DevOpenHelper drops and
 * recreates them on upgrade. An instance registers each DAO class so that sessions built by
 * newSession share the resulting configurations.
 */
package net.cylalix.app.eyu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade on its next
	 * open.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// With true, tables already present are kept, so the call also works on a database that
		// already holds some of them.
		UserDao.createTable(db, ifNotExists);
		MessageDao.createTable(db, ifNotExists);
		HistoryDao.createTable(db, ifNotExists);
		GroupDao.createTable(db, ifNotExists);
		SubnumberDao.createTable(db, ifNotExists);
		ArchivesShowDao.createTable(db, ifNotExists);
		ArchivesCommentDao.createTable(db, ifNotExists);
		ArchivesPraiseDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		// With false, dropping a table that does not exist raises an SQL error and stops the
		// remaining drops.
		UserDao.dropTable(db, ifExists);
		MessageDao.dropTable(db, ifExists);
		HistoryDao.dropTable(db, ifExists);
		GroupDao.dropTable(db, ifExists);
		SubnumberDao.dropTable(db, ifExists);
		ArchivesShowDao.dropTable(db, ifExists);
		ArchivesCommentDao.dropTable(db, ifExists);
		ArchivesPraiseDao.dropTable(db, ifExists);
	}

	/**
	 * Declared abstract because it implements only onCreate; subclasses must provide onUpgrade.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only for a database file that does not exist yet, so no table can already be
			// present and false is used.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored row in all eight tables is lost; true keeps the drop from failing on
			// tables that are missing.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	/**
	 * Each registerDaoClass call records a configuration in daoConfigMap, which newSession hands
	 * to every session.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserDao.class);
		registerDaoClass(MessageDao.class);
		registerDaoClass(HistoryDao.class);
		registerDaoClass(GroupDao.class);
		registerDaoClass(SubnumberDao.class);
		registerDaoClass(ArchivesShowDao.class);
		registerDaoClass(ArchivesCommentDao.class);
		registerDaoClass(ArchivesPraiseDao.class);
	}

	/**
	 * Uses the Session identity scope by default; the overload below lets the caller choose
	 * another IdentityScopeType.
	 */
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
