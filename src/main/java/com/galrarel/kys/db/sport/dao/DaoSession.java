/*
 * Gives each session its own StepBeanDao, StepOfDayBeanDao and StepOfMonthBeanDao over the shared
 * database. Each DAO is built from a clone of the master's config, with an identity scope of the
 * requested type that belongs to this session only. The constructor registers all three DAOs by
 * entity class for AbstractDaoSession's generic entity operations. clear empties those three
 * caches together.
 */
package com.galrarel.kys.db.sport.dao;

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

    private final DaoConfig stepBeanDaoConfig;
    private final DaoConfig stepOfDayBeanDaoConfig;
    private final DaoConfig stepOfMonthBeanDaoConfig;

    private final StepBeanDao stepBeanDao;
    private final StepOfDayBeanDao stepOfDayBeanDao;
    private final StepOfMonthBeanDao stepOfMonthBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the master's config unchanged, so sessions created from one DaoMaster
        // never share cached entities.
        stepBeanDaoConfig = daoConfigMap.get(StepBeanDao.class).clone();
        stepBeanDaoConfig.initIdentityScope(type);

        stepOfDayBeanDaoConfig = daoConfigMap.get(StepOfDayBeanDao.class).clone();
        stepOfDayBeanDaoConfig.initIdentityScope(type);

        stepOfMonthBeanDaoConfig = daoConfigMap.get(StepOfMonthBeanDao.class).clone();
        stepOfMonthBeanDaoConfig.initIdentityScope(type);

        // Each DAO is built after its config's identity scope is set, so it starts out with the
        // scope chosen for this session.
        stepBeanDao = new StepBeanDao(stepBeanDaoConfig, this);
        stepOfDayBeanDao = new StepOfDayBeanDao(stepOfDayBeanDaoConfig, this);
        stepOfMonthBeanDao = new StepOfMonthBeanDao(stepOfMonthBeanDaoConfig, this);

        // Registration by entity class lets session-level insert, update and delete choose the DAO
        // from the object's type.
        registerDao(StepBean.class, stepBeanDao);
        registerDao(StepOfDayBean.class, stepOfDayBeanDao);
        registerDao(StepOfMonthBean.class, stepOfMonthBeanDao);
    }
    
    /**
     * Clears all three caches at once, so a later load builds a fresh instance instead of
     * returning a cached one.
     */
    public void clear() {
        stepBeanDaoConfig.getIdentityScope().clear();
        stepOfDayBeanDaoConfig.getIdentityScope().clear();
        stepOfMonthBeanDaoConfig.getIdentityScope().clear();
    }

    public StepBeanDao getStepBeanDao() {
        return stepBeanDao;
    }

    public StepOfDayBeanDao getStepOfDayBeanDao() {
        return stepOfDayBeanDao;
    }

    public StepOfMonthBeanDao getStepOfMonthBeanDao() {
        return stepOfMonthBeanDao;
    }

}
