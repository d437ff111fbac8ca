/*
 * Wraps the greenDAO table for Balance records so callers can insert, replace, delete, look up,
 * count and list them by month. Each helper takes its DAO once, when it is built, from the session
 * shared through MDatabaseLoader, and opens the database for the current user first if no session
 * exists yet. Each data method checks that DAO before using it, and treats keys or ids at or below
 * zero as absent.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.Balance;
import com.galrarel.kys.db.monitor.dao.BalanceDao;
import com.galrarel.kys.db.monitor.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MBalanceDaoHelper implements MDDaoHelperInterface<Balance> {

    /**
     * DAO taken from the shared session at construction; every later call goes through this same
     * reference.
     */
    private BalanceDao balanceDao;

    /**
     * If no session is open yet, the database is opened here for the uid that UserInfo gives for
     * the application context, so the first helper built may do disk work on the calling thread.
     */
    private MBalanceDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        balanceDao = daoSession.getBalanceDao();
    }

    /**
     * Builds a fresh helper on each call rather than caching one, so a helper fetched after the
     * loader is reset and set up again uses the new session.
     */
    public static MBalanceDaoHelper getInstance() {
        return new MBalanceDaoHelper();
    }

    @Override
    public void addData(Balance data) {
        if (null != balanceDao && null != data) {
            // Overwrites any stored row with the same primary key instead of adding a second one.
            balanceDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (null != balanceDao && 0 < key) {
            balanceDao.deleteByKey(key);
        }
    }

    @Override
    public Balance getDataById(long id) {
        if (null != balanceDao && 0 < id) {
            // Also null when no row has this id.
            return balanceDao.load(id);
        }
        return null;
    }

    @Override
    public List<Balance> getAllData() {
        if (null != balanceDao) {
            return balanceDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (null != balanceDao && 0 < key) {
            QueryBuilder<Balance> queryBuilder = balanceDao.queryBuilder();
            queryBuilder.where(BalanceDao.Properties.Id.eq(key));
            // Counts matching rows rather than loading the entity; there is at most one, since the
            // filter is on the key.
            long count = queryBuilder.buildCount().count();
            return (count > 0);
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (null == balanceDao) {
            return 0;
        }
        QueryBuilder<Balance> queryBuilder = balanceDao.queryBuilder();
        return queryBuilder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != balanceDao) {
            balanceDao.deleteAll();
        }
    }

    /**
     * Defaults to ascending order by Date.
     */
    public List<Balance> getDataList(int year, int month) {
        return getDataList(year, month, "asc");
    }

    public List<Balance> getDataList(int year, int month, String orderBy) {
        if (null != balanceDao) {
            QueryBuilder<Balance> queryBuilder = balanceDao.queryBuilder();
            // Case-insensitive, so "DESC" sorts descending; any other value, null included, adds
            // no ordering and rows come back in database order.
            if ("asc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderAsc(BalanceDao.Properties.Date);
            } else if ("desc".equalsIgnoreCase(orderBy)) {
                queryBuilder.orderDesc(BalanceDao.Properties.Date);
            }
            // Both conditions must hold: only rows whose stored year and month both equal the
            // arguments are returned.
            return queryBuilder.where(BalanceDao.Properties.YearOfDate.eq(year), BalanceDao.Properties.MonthOfDate.eq(month)).list();
        }
        return null;
    }


}
