/*
 * Gives each session its own RemindDao and RemindTimeDao over the shared database. Each DAO gets a
 * cloned config whose identity scope belongs to this session alone. Both DAOs are registered by
 * entity class so that AbstractDaoSession's generic entity calls reach the right DAO.
 */
package com.galrarel.kys.db.remind.dao;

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

    private final DaoConfig remindDaoConfig;
    private final DaoConfig remindTimeDaoConfig;

    private final RemindDao remindDao;
    private final RemindTimeDao remindTimeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone leaves the master's config untouched, so two sessions never share an identity
        // scope.
        remindDaoConfig = daoConfigMap.get(RemindDao.class).clone();
        remindDaoConfig.initIdentityScope(type);

        remindTimeDaoConfig = daoConfigMap.get(RemindTimeDao.class).clone();
        remindTimeDaoConfig.initIdentityScope(type);

        remindDao = new RemindDao(remindDaoConfig, this);
        remindTimeDao = new RemindTimeDao(remindTimeDaoConfig, this);

        // Maps the entity class to its DAO, so the session's generic insert, update and delete by
        // entity can find it.
        registerDao(Remind.class, remindDao);
        registerDao(RemindTime.class, remindTimeDao);
    }
    
    /**
     * Empties both identity caches, so later loads stop returning instances that were cached
     * before this call.
     */
    public void clear() {
        remindDaoConfig.getIdentityScope().clear();
        remindTimeDaoConfig.getIdentityScope().clear();
    }

    public RemindDao getRemindDao() {
        return remindDao;
    }

    public RemindTimeDao getRemindTimeDao() {
        return remindTimeDao;
    }

}
