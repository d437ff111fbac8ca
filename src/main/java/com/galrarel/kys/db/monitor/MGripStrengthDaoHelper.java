/*
 * Stores GripStrength records through greenDAO and reads them back by key, as counts, or as month
 * listings ordered by Date. A helper takes its DAO once, at construction, from MDatabaseLoader's
 * shared session, and opens the database for the current user first if that session is null. Data
 * methods check the DAO before each use and treat keys or ids at or below zero as absent.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.db.monitor.dao.GripStrength;
import com.galrarel.kys.db.monitor.dao.GripStrengthDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MGripStrengthDaoHelper implements MDDaoHelperInterface<GripStrength> {

    /**
     * DAO held from the session open at construction.
     */
    private GripStrengthDao gripStrengthDao;

    /**
     * Opens the database for the current uid when no session exists, then reads the session again.
     */
    private MGripStrengthDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        gripStrengthDao = daoSession.getGripStrengthDao();
    }

    /**
     * Always a new helper, so it reflects the session open at the time of the call.
     */
    public static MGripStrengthDaoHelper getInstance() {
        return new MGripStrengthDaoHelper();
    }

    @Override
    public void addData(GripStrength data) {
        if (null != gripStrengthDao && null != data) {
            // Replaces any stored row with the same primary key.
            gripStrengthDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != gripStrengthDao && 0 < key) {
            gripStrengthDao.deleteByKey(key);
        }
    }

    @Override
    public GripStrength getDataById(long id) {
        if (null != gripStrengthDao && 0 < id) {
            // Null when nothing has this id.
            return gripStrengthDao.load(id);
        }
        return null;
    }

    @Override
    public List<GripStrength> getAllData() {
        if (null != gripStrengthDao) {
            return gripStrengthDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != gripStrengthDao && 0 < key) {
            QueryBuilder<GripStrength> queryBuilder = gripStrengthDao.queryBuilder();
            queryBuilder.where(GripStrengthDao.Properties.Id.eq(key));
            // Count query on Id; true when a row matches.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == gripStrengthDao) {
            return 0;
        }
        QueryBuilder<GripStrength> queryBuilder = gripStrengthDao.queryBuilder();
        // Number of rows in the whole table.
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != gripStrengthDao) {
            gripStrengthDao.deleteAll();
        }
    }

    /**
     * Ascending by Date.
     */
    public List<GripStrength> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    public List<GripStrength> getDataList(int year, int month, String orderBy) {
        if (null != gripStrengthDao) {
            QueryBuilder<GripStrength> queryBuilder = gripStrengthDao.queryBuilder();
            // Case-insensitive; values other than "asc" or "desc", null included, leave the rows
            // unordered.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(GripStrengthDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(GripStrengthDao.Properties.Date);
            }
            // Only rows whose year and month fields both match are listed.
            return queryBuilder.where(GripStrengthDao.Properties.YearOfDate.eq(year), GripStrengthDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }


}
