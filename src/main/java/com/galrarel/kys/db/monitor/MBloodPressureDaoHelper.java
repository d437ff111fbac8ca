/*
 * Stores and reads BloodPressure records through greenDAO: insert or replace, delete, lookup and
 * existence by key, row counts, and month listings sorted by Date. A helper gets its DAO once, at
 * construction, from the session MDatabaseLoader shares, opening the database for the current user
 * if that session is still null. Data methods check the DAO before each use and skip keys or ids
 * at or below zero.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.BloodPressureDao;
import com.galrarel.kys.db.monitor.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MBloodPressureDaoHelper implements MDDaoHelperInterface<BloodPressure> {

    /**
     * Set once at construction; later calls all reuse it.
     */
    private BloodPressureDao bloodPressureDao;

    /**
     * When no session exists, the loader is initialised with the application context and the
     * current uid, and the session is read again.
     */
    private MBloodPressureDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        bloodPressureDao = daoSession.getBloodPressureDao();
    }

    /**
     * Returns a new helper every time, so each caller gets the session open at that moment.
     */
    public static MBloodPressureDaoHelper getInstance() {
        return new MBloodPressureDaoHelper();
    }

    @Override
    public void addData(BloodPressure data) {
        if (null != bloodPressureDao && null != data) {
            // Replaces an existing row with the same primary key.
            bloodPressureDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != bloodPressureDao && 0 < key) {
            bloodPressureDao.deleteByKey(key);
        }
    }

    @Override
    public BloodPressure getDataById(long id) {
        if (null != bloodPressureDao && 0 < id) {
            // Null as well when no row has this id.
            return bloodPressureDao.load(id);
        }
        return null;
    }

    @Override
    public List<BloodPressure> getAllData() {
        if (null != bloodPressureDao) {
            return bloodPressureDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != bloodPressureDao && 0 < key) {
            QueryBuilder<BloodPressure> queryBuilder = bloodPressureDao.queryBuilder();
            queryBuilder.where(BloodPressureDao.Properties.Id.eq(key));
            // Uses a count query, so no entity is built just to test for the key.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == bloodPressureDao) {
            return 0;
        }
        QueryBuilder<BloodPressure> queryBuilder = bloodPressureDao.queryBuilder();
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != bloodPressureDao) {
            bloodPressureDao.deleteAll();
        }
    }

    /**
     * Ascending by Date.
     */
    public List<BloodPressure> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    public List<BloodPressure> getDataList(int year, int month, String orderBy) {
        if (null != bloodPressureDao) {
            QueryBuilder<BloodPressure> queryBuilder = bloodPressureDao.queryBuilder();
            // "asc" and "desc" are matched case-insensitively; anything else, null included,
            // applies no ordering.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(BloodPressureDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(BloodPressureDao.Properties.Date);
            }
            // Year and month are both required to match; ordering and filters sit on the builder
            // and run together when list() executes.
            return queryBuilder.where(BloodPressureDao.Properties.YearOfDate.eq(year), BloodPressureDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }

}
