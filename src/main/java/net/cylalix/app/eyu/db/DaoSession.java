/*
 * Builds one database session holding eight DAOs over a single SQLiteDatabase. The constructor
 * takes a shared map of per-DAO configurations and clones each one. It gives each clone an
 * identity scope of the requested type, builds the DAO on that clone, and registers seven of the
 * DAOs by entity class with the base session. The clones are the session's own state: clear()
 * empties their caches, and the getters hand out the same DAO instances for as long as the session
 * lives.
 */
package net.cylalix.app.eyu.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig userDaoConfig;
	private final DaoConfig messageDaoConfig;
	private final DaoConfig historyDaoConfig;
	private final DaoConfig groupDaoConfig;
	private final DaoConfig subnumberDaoConfig;
	private final DaoConfig archivesShowDaoConfig;
	private final DaoConfig archivesCommentDaoConfig;
	private final DaoConfig archivesPraiseDaoConfig;

	private final UserDao userDao;
	private final MessageDao messageDao;
	private final HistoryDao historyDao;
	private final GroupDao groupDao;
	private final SubnumberDao subnumberDao;
	private final ArchivesShowDao archivesShowDao;
	private final ArchivesCommentDao archivesCommentDao;
	private final ArchivesPraiseDao archivesPraiseDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Each lookup must find a config for that DAO class, otherwise clone() is called on null
		// and construction fails. Cloning keeps the scope set up here out of the shared map, so
		// sessions built from the same map do not share entity caches.
		userDaoConfig = daoConfigMap.get(UserDao.class).clone();
		userDaoConfig.initIdentityScope(type);
		messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
		messageDaoConfig.initIdentityScope(type);
		historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
		historyDaoConfig.initIdentityScope(type);
		groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
		groupDaoConfig.initIdentityScope(type);
		subnumberDaoConfig = daoConfigMap.get(SubnumberDao.class).clone();
		subnumberDaoConfig.initIdentityScope(type);
		archivesShowDaoConfig = daoConfigMap.get(ArchivesShowDao.class).clone();
		archivesShowDaoConfig.initIdentityScope(type);
		archivesCommentDaoConfig = daoConfigMap.get(ArchivesCommentDao.class).clone();
		archivesCommentDaoConfig.initIdentityScope(type);
		archivesPraiseDaoConfig = daoConfigMap.get(ArchivesPraiseDao.class).clone();
		archivesPraiseDaoConfig.initIdentityScope(type);

		// DAOs are created only after every config has its identity scope, because each DAO is
		// built on its config; passing this links each DAO back to the session.
		userDao = new UserDao(userDaoConfig, this);
		messageDao = new MessageDao(messageDaoConfig, this);
		historyDao = new HistoryDao(historyDaoConfig, this);
		groupDao = new GroupDao(groupDaoConfig, this);
		subnumberDao = new SubnumberDao(subnumberDaoConfig, this);
		archivesShowDao = new ArchivesShowDao(archivesShowDaoConfig, this);
		archivesCommentDao = new ArchivesCommentDao(archivesCommentDaoConfig, this);
		archivesPraiseDao = new ArchivesPraiseDao(archivesPraiseDaoConfig, this);

		// Message rows belong to both MESSAGE and HISTORY; the session-level entity methods use MESSAGE.
		registerDao(User.class, userDao);
		registerDao(Message.class, messageDao);
		registerDao(Group.class, groupDao);
		registerDao(Subnumber.class, subnumberDao);
		registerDao(ArchivesShow.class, archivesShowDao);
		registerDao(ArchivesComment.class, archivesCommentDao);
		registerDao(ArchivesPraise.class, archivesPraiseDao);
	}

	/** Clears the identity scopes (entity caches) of all DAOs. */
	public void clear() {
		userDaoConfig.getIdentityScope().clear();
		messageDaoConfig.getIdentityScope().clear();
		historyDaoConfig.getIdentityScope().clear();
		groupDaoConfig.getIdentityScope().clear();
		subnumberDaoConfig.getIdentityScope().clear();
		archivesShowDaoConfig.getIdentityScope().clear();
		archivesCommentDaoConfig.getIdentityScope().clear();
		archivesPraiseDaoConfig.getIdentityScope().clear();
	}

	/**
	 * All getters return the instances built in the constructor, so every caller of one session
	 * shares each DAO and its cache.
	 */
	public UserDao getUserDao() {
		return userDao;
	}

	public MessageDao getMessageDao() {
		return messageDao;
	}

	public HistoryDao getHistoryDao() {
		return historyDao;
	}

	public GroupDao getGroupDao() {
		return groupDao;
	}

	public SubnumberDao getSubnumberDao() {
		return subnumberDao;
	}

	public ArchivesShowDao getArchivesShowDao() {
		return archivesShowDao;
	}

	public ArchivesCommentDao getArchivesCommentDao() {
		return archivesCommentDao;
	}

	public ArchivesPraiseDao getArchivesPraiseDao() {
		return archivesPraiseDao;
	}

}
