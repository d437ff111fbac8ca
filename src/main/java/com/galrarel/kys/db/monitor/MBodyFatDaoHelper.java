/*
 * Provides greenDAO storage for BodyFat records: insert or replace, delete, lookup by key, counts
 * and per-month listings ordered by Date. Each helper takes its DAO when it is built, from
 * MDatabaseLoader's shared session, and first opens the database for the current user if the
 * session is missing. Data methods check that DAO before use and reject keys or ids at or below
 * zero.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.db.monitor.dao.BodyFatDao;
import com.galrarel.kys.db.monitor.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MBodyFatDaoHelper implements MDDaoHelperInterface<BodyFat> {

    /**
     * Taken from the shared session at construction and never reassigned.
     */
    private BodyFatDao bodyFatDao;

    /**
     * Opens the database for the current uid only when no session is open yet.
     */
    private MBodyFatDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        bodyFatDao = daoSession.getBodyFatDao();
    }

    /**
     * A new helper per call, so one obtained after the loader has been reset and reopened uses the
     * fresh session.
     */
    public static MBodyFatDaoHelper getInstance() {
        return new MBodyFatDaoHelper();
    }

    @Override
    public void addData(BodyFat data) {
        if (null != bodyFatDao && null != data) {
            // A row with the same primary key is overwritten rather than duplicated.
            bodyFatDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != bodyFatDao && 0 < key) {
            bodyFatDao.deleteByKey(key);
        }
    }

    @Override
    public BodyFat getDataById(long id) {
        if (null != bodyFatDao && 0 < id) {
            // Null when no row carries this id.
            return bodyFatDao.load(id);
        }
        return null;
    }

    @Override
    public List<BodyFat> getAllData() {
        if (null != bodyFatDao) {
            return bodyFatDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != bodyFatDao && 0 < key) {
            QueryBuilder<BodyFat> queryBuilder = bodyFatDao.queryBuilder();
            queryBuilder.where(BodyFatDao.Properties.Id.eq(key));
            // Count query filtered on Id; any count above zero means the key exists.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == bodyFatDao) {
            return 0;
        }
        QueryBuilder<BodyFat> queryBuilder = bodyFatDao.queryBuilder();
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != bodyFatDao) {
            bodyFatDao.deleteAll();
        }
    }

    /**
     * Ascending by Date by default.
     */
    public List<BodyFat> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    public List<BodyFat> getDataList(int year, int month, String orderBy) {
        if (null != bodyFatDao) {
            QueryBuilder<BodyFat> queryBuilder = bodyFatDao.queryBuilder();
            // Case-insensitive; other values, null included, give no ordering.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(BodyFatDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(BodyFatDao.Properties.Date);
            }
            // Returns only rows whose year and month fields both equal the arguments.
            return queryBuilder.where(BodyFatDao.Properties.YearOfDate.eq(year), BodyFatDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }

}
