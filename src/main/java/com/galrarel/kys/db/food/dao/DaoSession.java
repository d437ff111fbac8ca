/*
 * Holds the single food DAO for one session: the constructor clones the registered config, gives
 * it an identity scope of the requested type and registers the DAO under FoodComponentBean.
 * FoodDatabaseLoader keeps one such session, and FoodComponentBeanDaoHelper takes its DAO from it.
 */
package com.galrarel.kys.db.food.dao;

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

    private final DaoConfig foodComponentBeanDaoConfig;

    private final FoodComponentBeanDao foodComponentBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        foodComponentBeanDaoConfig = daoConfigMap.get(FoodComponentBeanDao.class).clone();
        foodComponentBeanDaoConfig.initIdentityScope(type);

        foodComponentBeanDao = new FoodComponentBeanDao(foodComponentBeanDaoConfig, this);

        registerDao(FoodComponentBean.class, foodComponentBeanDao);
    }
    
    /**
     * Empties the identity cache, so the next query builds entities from the rows again.
     */
    public void clear() {
        foodComponentBeanDaoConfig.getIdentityScope().clear();
    }

    public FoodComponentBeanDao getFoodComponentBeanDao() {
        return foodComponentBeanDao;
    }

}
