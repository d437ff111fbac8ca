/*
 * Stores and fetches Cholesterol rows through greenDAO, supporting insert or replace, delete,
 * lookup and existence checks by key, row counts, and listings for one year and month sorted by
 * Date. Every helper reads its DAO once, at construction, from the session MDatabaseLoader keeps,
 * opening the database for the current user when that session is still null. Keys and ids at or
 * below zero count as absent, so delete, lookup and hasKey skip the database for them.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
import com.galrarel.kys.db.monitor.dao.CholesterolDao;
import com.galrarel.kys.db.monitor.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Data access for Cholesterol records. Every method does nothing, or returns null, false or zero,
 * when cholesterolDao is missing.
 */
public class MCholesterolDaoHelper implements MDDaoHelperInterface<Cholesterol> {

    /**
     * Fixed at construction from the session open at that time.
     */
    private CholesterolDao cholesterolDao;

    /**
     * A null session means the database is not open; it is opened here with the application
     * context and the current uid, and the session is read again.
     */
    private MCholesterolDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        cholesterolDao = daoSession.getCholesterolDao();
    }

    /**
     * Not cached: each call builds a new helper that looks up the session again.
     */
    public static MCholesterolDaoHelper getInstance() {
        return new MCholesterolDaoHelper();
    }

    @Override
    public void addData(Cholesterol data) {
        if (null != cholesterolDao && null != data) {
            // Overwrites any row that has the same primary key.
            cholesterolDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != cholesterolDao && 0 < key) {
            cholesterolDao.deleteByKey(key);
        }
    }

    @Override
    public Cholesterol getDataById(long id) {
        if (null != cholesterolDao && 0 < id) {
            // Null when no row has this id.
            return cholesterolDao.load(id);
        }
        return null;
    }

    @Override
    public List<Cholesterol> getAllData() {
        if (null != cholesterolDao) {
            return cholesterolDao.loadAll();
        }
        // Null only when cholesterolDao is missing; otherwise the list may be empty.
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != cholesterolDao && 0 < key) {
            QueryBuilder<Cholesterol> queryBuilder = cholesterolDao.queryBuilder();
            queryBuilder.where(CholesterolDao.Properties.Id.eq(key));
            // Runs a count query instead of loading the entity; the Id filter allows at most one
            // row.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == cholesterolDao) {
            return 0;
        }
        QueryBuilder<Cholesterol> queryBuilder = cholesterolDao.queryBuilder();
        // Counts every row in the table.
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != cholesterolDao) {
            cholesterolDao.deleteAll();
        }
    }

    /**
     * Uses ascending order by Date.
     */
    public List<Cholesterol> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    public List<Cholesterol> getDataList(int year, int month, String orderBy) {
        if (null != cholesterolDao) {
            QueryBuilder<Cholesterol> queryBuilder = cholesterolDao.queryBuilder();
            // Matched case-insensitively, so "Asc" and "DESC" work; any other string, or null,
            // adds no ordering and the rows come back in database order.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(CholesterolDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(CholesterolDao.Properties.Date);
            }
            // Both the year and the month field must equal the arguments.
            return queryBuilder.where(CholesterolDao.Properties.YearOfDate.eq(year), CholesterolDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }


}
