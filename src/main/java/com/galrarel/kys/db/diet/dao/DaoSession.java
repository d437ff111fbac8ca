/*
 * Gives each session its own copies of the meal and food DAO configs, each with an identity scope
 * of the chosen type, and builds one DAO per table on them. registerDao maps each entity class to
 * its DAO, so the session's generic entity methods reach the right table.
 */
package com.galrarel.kys.db.diet.dao;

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

    private final DaoConfig mealBeanDaoConfig;
    private final DaoConfig foodBeanDaoConfig;

    private final MealBeanDao mealBeanDao;
    private final FoodBeanDao foodBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // DaoMaster, and the scope is set up before the DAO is built on the config.
        mealBeanDaoConfig = daoConfigMap.get(MealBeanDao.class).clone();
        mealBeanDaoConfig.initIdentityScope(type);

        foodBeanDaoConfig = daoConfigMap.get(FoodBeanDao.class).clone();
        foodBeanDaoConfig.initIdentityScope(type);

        mealBeanDao = new MealBeanDao(mealBeanDaoConfig, this);
        foodBeanDao = new FoodBeanDao(foodBeanDaoConfig, this);

        registerDao(MealBean.class, mealBeanDao);
        registerDao(FoodBean.class, foodBeanDao);
    }
    
    /**
     * Empties both identity caches, so later reads build new entities from the rows.
     */
    public void clear() {
        mealBeanDaoConfig.getIdentityScope().clear();
        foodBeanDaoConfig.getIdentityScope().clear();
    }

    public MealBeanDao getMealBeanDao() {
        return mealBeanDao;
    }

    public FoodBeanDao getFoodBeanDao() {
        return foodBeanDao;
    }

}
