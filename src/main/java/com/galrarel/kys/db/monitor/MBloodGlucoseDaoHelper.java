/*
 * Gives greenDAO access to BloodGlucose records: insert or replace, delete, lookup by key, counts,
 * and month listings that can also be narrowed to one reading type. The helper takes its DAO once,
 * at construction, from MDatabaseLoader's shared session and opens the database for the current
 * user when no session exists. The four getDataList overloads all funnel into the one taking year,
 * month, order and type, filling in "asc" and type 0 as defaults. Data methods check the DAO first
 * and ignore keys or ids at or below zero.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
import com.galrarel.kys.db.monitor.dao.BloodGlucoseDao;
import com.galrarel.kys.db.monitor.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MBloodGlucoseDaoHelper implements MDDaoHelperInterface<BloodGlucose> {

    /**
     * Reference fixed at construction from whichever session was open then.
     */
    private BloodGlucoseDao bloodGlucoseDao;

    /**
     * Reopens the database for the current uid when the shared session is null, then reads the
     * session again.
     */
    private MBloodGlucoseDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        bloodGlucoseDao = daoSession.getBloodGlucoseDao();
    }

    /**
     * No caching: every call builds a new helper and reads the session afresh.
     */
    public static MBloodGlucoseDaoHelper getInstance() {
        return new MBloodGlucoseDaoHelper();
    }

    @Override
    public void addData(BloodGlucose data) {
        if (null != bloodGlucoseDao && null != data) {
            // A row with the same primary key is replaced, not duplicated.
            bloodGlucoseDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != bloodGlucoseDao && 0 < key) {
            bloodGlucoseDao.deleteByKey(key);
        }
    }

    @Override
    public BloodGlucose getDataById(long id) {
        if (null != bloodGlucoseDao && 0 < id) {
            // Null when no row has this id.
            return bloodGlucoseDao.load(id);
        }
        return null;
    }

    @Override
    public List<BloodGlucose> getAllData() {
        if (null != bloodGlucoseDao) {
            return bloodGlucoseDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != bloodGlucoseDao && 0 < key) {
            QueryBuilder<BloodGlucose> queryBuilder = bloodGlucoseDao.queryBuilder();
            queryBuilder.where(BloodGlucoseDao.Properties.Id.eq(key));
            // Count query on the Id column; true when any row matches.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == bloodGlucoseDao) {
            return 0;
        }
        QueryBuilder<BloodGlucose> queryBuilder = bloodGlucoseDao.queryBuilder();
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != bloodGlucoseDao) {
            bloodGlucoseDao.deleteAll();
        }
    }

    /**
     * Ascending by Date, all types.
     */
    public List<BloodGlucose> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    /**
     * Ascending by Date, limited to one type when type is above zero.
     */
    public List<BloodGlucose> getDataList(int year, int month, int type) {
        return getDataList(year, month, "asc", type);
    }

    /**
     * Passes type 0, which the full overload reads as no type filter.
     */
    public List<BloodGlucose> getDataList(int year, int month, String orderBy) {
        return getDataList(year, month, orderBy, 0);
    }

    public List<BloodGlucose> getDataList(int year, int month, String orderBy, int type) {
        if (null != bloodGlucoseDao) {
            QueryBuilder<BloodGlucose> queryBuilder = bloodGlucoseDao.queryBuilder();
            // Case-insensitive match; a value other than "asc" or "desc", null included, leaves
            // the order to the database.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(BloodGlucoseDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(BloodGlucoseDao.Properties.Date);
            }
            // Zero or a negative type means every type. Filters added by separate where calls are
            // ANDed, so type 2 returns only rows of type 2 in the given year and month.
            if (type > 0) {
                queryBuilder.where(BloodGlucoseDao.Properties.Type.eq(type));
            }
            return queryBuilder.where(BloodGlucoseDao.Properties.YearOfDate.eq(year), BloodGlucoseDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }

}
