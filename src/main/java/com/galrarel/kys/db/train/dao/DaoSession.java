/*
 * Holds one set of train DAOs that share a session. Each DAO gets its own copy of the master's
 * DaoConfig with an identity scope of the requested type, and clear empties those scopes.
 */
package com.galrarel.kys.db.train.dao;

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

    private final DaoConfig trainBeanDaoConfig;
    private final DaoConfig trainOfDayBeanDaoConfig;
    private final DaoConfig trainOfMonthBeanDaoConfig;

    private final TrainBeanDao trainBeanDao;
    private final TrainOfDayBeanDao trainOfDayBeanDao;
    private final TrainOfMonthBeanDao trainOfMonthBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions built from the
        // same map. A DAO class missing from the map gives null here, and the clone call then
        // throws NullPointerException.
        trainBeanDaoConfig = daoConfigMap.get(TrainBeanDao.class).clone();
        trainBeanDaoConfig.initIdentityScope(type);

        trainOfDayBeanDaoConfig = daoConfigMap.get(TrainOfDayBeanDao.class).clone();
        trainOfDayBeanDaoConfig.initIdentityScope(type);

        trainOfMonthBeanDaoConfig = daoConfigMap.get(TrainOfMonthBeanDao.class).clone();
        trainOfMonthBeanDaoConfig.initIdentityScope(type);

        // Each DAO is built from its prepared config and this session, so the configs must be set
        // up first.
        trainBeanDao = new TrainBeanDao(trainBeanDaoConfig, this);
        trainOfDayBeanDao = new TrainOfDayBeanDao(trainOfDayBeanDaoConfig, this);
        trainOfMonthBeanDao = new TrainOfMonthBeanDao(trainOfMonthBeanDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic operations can find the
        // right DAO for an entity.
        registerDao(TrainBean.class, trainBeanDao);
        registerDao(TrainOfDayBean.class, trainOfDayBeanDao);
        registerDao(TrainOfMonthBean.class, trainOfMonthBeanDao);
    }
    
    public void clear() {
        trainBeanDaoConfig.getIdentityScope().clear();
        trainOfDayBeanDaoConfig.getIdentityScope().clear();
        trainOfMonthBeanDaoConfig.getIdentityScope().clear();
    }

    public TrainBeanDao getTrainBeanDao() {
        return trainBeanDao;
    }

    public TrainOfDayBeanDao getTrainOfDayBeanDao() {
        return trainOfDayBeanDao;
    }

    public TrainOfMonthBeanDao getTrainOfMonthBeanDao() {
        return trainOfMonthBeanDao;
    }

}
