/*
 * Builds one DAO for each of the ten tables, all sharing the session's database handle. The
 * constructor copies each DaoConfig from the DaoMaster's map and sets up its identity scope. It
 * then creates the DAO with that config and registers it under its entity class, so generic
 * session calls on an entity reach the matching DAO. Because the configs are cloned, each session
 * gets its own caches, and clear empties them all.
 */
package com.galrarel.kys.db.monitor.dao;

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

    /**
     * Per-session copies of the master's configs; each holds the identity scope its DAO uses.
     */
    private final DaoConfig bloodPressureDaoConfig;
    private final DaoConfig bodyFatDaoConfig;
    private final DaoConfig bloodGlucoseDaoConfig;
    private final DaoConfig waistHeightDaoConfig;
    private final DaoConfig gripStrengthDaoConfig;
    private final DaoConfig vitalCapacityDaoConfig;
    private final DaoConfig balanceDaoConfig;
    private final DaoConfig uricAcidDaoConfig;
    private final DaoConfig cholesterolDaoConfig;
    private final DaoConfig latestBeanDaoConfig;

    /**
     * One DAO per table, created once in the constructor and returned by the getters below.
     */
    private final BloodPressureDao bloodPressureDao;
    private final BodyFatDao bodyFatDao;
    private final BloodGlucoseDao bloodGlucoseDao;
    private final WaistHeightDao waistHeightDao;
    private final GripStrengthDao gripStrengthDao;
    private final VitalCapacityDao vitalCapacityDao;
    private final BalanceDao balanceDao;
    private final UricAcidDao uricAcidDao;
    private final CholesterolDao cholesterolDao;
    private final LatestBeanDao latestBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each lookup relies on DaoMaster having registered that DAO class; an unregistered class
        // would yield null and fail at clone. Cloning keeps this session's identity scope apart
        // from other sessions built from the same map.
        bloodPressureDaoConfig = daoConfigMap.get(BloodPressureDao.class).clone();
        // The scope type chosen at newSession decides whether loaded entities are cached by key
        // for this session.
        bloodPressureDaoConfig.initIdentityScope(type);

        bodyFatDaoConfig = daoConfigMap.get(BodyFatDao.class).clone();
        bodyFatDaoConfig.initIdentityScope(type);

        bloodGlucoseDaoConfig = daoConfigMap.get(BloodGlucoseDao.class).clone();
        bloodGlucoseDaoConfig.initIdentityScope(type);

        waistHeightDaoConfig = daoConfigMap.get(WaistHeightDao.class).clone();
        waistHeightDaoConfig.initIdentityScope(type);

        gripStrengthDaoConfig = daoConfigMap.get(GripStrengthDao.class).clone();
        gripStrengthDaoConfig.initIdentityScope(type);

        vitalCapacityDaoConfig = daoConfigMap.get(VitalCapacityDao.class).clone();
        vitalCapacityDaoConfig.initIdentityScope(type);

        balanceDaoConfig = daoConfigMap.get(BalanceDao.class).clone();
        balanceDaoConfig.initIdentityScope(type);

        uricAcidDaoConfig = daoConfigMap.get(UricAcidDao.class).clone();
        uricAcidDaoConfig.initIdentityScope(type);

        cholesterolDaoConfig = daoConfigMap.get(CholesterolDao.class).clone();
        cholesterolDaoConfig.initIdentityScope(type);

        latestBeanDaoConfig = daoConfigMap.get(LatestBeanDao.class).clone();
        latestBeanDaoConfig.initIdentityScope(type);

        // Configs are finished before the DAOs are created, because each DAO is handed its config
        // here.
        bloodPressureDao = new BloodPressureDao(bloodPressureDaoConfig, this);
        bodyFatDao = new BodyFatDao(bodyFatDaoConfig, this);
        bloodGlucoseDao = new BloodGlucoseDao(bloodGlucoseDaoConfig, this);
        waistHeightDao = new WaistHeightDao(waistHeightDaoConfig, this);
        gripStrengthDao = new GripStrengthDao(gripStrengthDaoConfig, this);
        vitalCapacityDao = new VitalCapacityDao(vitalCapacityDaoConfig, this);
        balanceDao = new BalanceDao(balanceDaoConfig, this);
        uricAcidDao = new UricAcidDao(uricAcidDaoConfig, this);
        cholesterolDao = new CholesterolDao(cholesterolDaoConfig, this);
        latestBeanDao = new LatestBeanDao(latestBeanDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic methods can find the DAO
        // from an entity's class.
        registerDao(BloodPressure.class, bloodPressureDao);
        registerDao(BodyFat.class, bodyFatDao);
        registerDao(BloodGlucose.class, bloodGlucoseDao);
        registerDao(WaistHeight.class, waistHeightDao);
        registerDao(GripStrength.class, gripStrengthDao);
        registerDao(VitalCapacity.class, vitalCapacityDao);
        registerDao(Balance.class, balanceDao);
        registerDao(UricAcid.class, uricAcidDao);
        registerDao(Cholesterol.class, cholesterolDao);
        registerDao(LatestBean.class, latestBeanDao);
    }
    
    /**
     * Drops the cached entities of every table so later loads read fresh rows from the database;
     * stored data is not touched.
     */
    public void clear() {
        bloodPressureDaoConfig.getIdentityScope().clear();
        bodyFatDaoConfig.getIdentityScope().clear();
        bloodGlucoseDaoConfig.getIdentityScope().clear();
        waistHeightDaoConfig.getIdentityScope().clear();
        gripStrengthDaoConfig.getIdentityScope().clear();
        vitalCapacityDaoConfig.getIdentityScope().clear();
        balanceDaoConfig.getIdentityScope().clear();
        uricAcidDaoConfig.getIdentityScope().clear();
        cholesterolDaoConfig.getIdentityScope().clear();
        latestBeanDaoConfig.getIdentityScope().clear();
    }

    public BloodPressureDao getBloodPressureDao() {
        return bloodPressureDao;
    }

    public BodyFatDao getBodyFatDao() {
        return bodyFatDao;
    }

    public BloodGlucoseDao getBloodGlucoseDao() {
        return bloodGlucoseDao;
    }

    public WaistHeightDao getWaistHeightDao() {
        return waistHeightDao;
    }

    public GripStrengthDao getGripStrengthDao() {
        return gripStrengthDao;
    }

    public VitalCapacityDao getVitalCapacityDao() {
        return vitalCapacityDao;
    }

    public BalanceDao getBalanceDao() {
        return balanceDao;
    }

    public UricAcidDao getUricAcidDao() {
        return uricAcidDao;
    }

    public CholesterolDao getCholesterolDao() {
        return cholesterolDao;
    }

    public LatestBeanDao getLatestBeanDao() {
        return latestBeanDao;
    }

}
