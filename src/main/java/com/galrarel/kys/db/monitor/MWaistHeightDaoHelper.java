/*
 * Offers guarded greenDAO access to waist-to-height rows via the shared helper interface, along
 * with a per-month listing. On construction it fetches the DAO from the loader's session,
 * initialising that session for the current user if none exists. The methods do nothing, or return
 * null, false or 0, when the DAO is missing or the given bean or id is null or not positive.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
import com.galrarel.kys.db.monitor.dao.WaistHeightDao;
import com.galrarel.kys.db.monitor.dao.WaistHeightDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MWaistHeightDaoHelper implements MDDaoHelperInterface<WaistHeight> {   private WaistHeightDao waistHeightDao;

    /**
     * The DAO is looked up once per helper, and since getInstance constructs a helper on every
     * call, no helper is shared between callers.
     */
    private MWaistHeightDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        waistHeightDao = daoSession.getWaistHeightDao();
    }

    public static MWaistHeightDaoHelper getInstance() {
        return new MWaistHeightDaoHelper();
    }

    @Override
    public void addData(WaistHeight waistHeight) {
        if (waistHeightDao != null && waistHeight != null) {
            // Writing a bean whose key already exists replaces the stored row.
            waistHeightDao.insertOrReplace(waistHeight);
        }
    }

    @Override
    public void deleteData(long id) {
        if (waistHeightDao != null && id > 0) {
            waistHeightDao.deleteByKey(id);
        }
    }

    @Override
    public WaistHeight getDataById(long id) {
        if (waistHeightDao != null && id > 0) {
            return waistHeightDao.load(id);
        }
        return null;
    }

    @Override
    public List<WaistHeight> getAllData() {
        if (waistHeightDao != null) {
            return waistHeightDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        // Ids of zero or less are answered with false without a query.
        if (waistHeightDao != null && id > 0) {
            QueryBuilder<WaistHeight> queryBuilder = waistHeightDao.queryBuilder();
            queryBuilder.where(Properties.Id.eq(id));
            // The existence check counts the matching rows rather than loading them, and a count
            // above zero means the key exists.
            long temp = queryBuilder.buildCount().count();
            if (temp > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (waistHeightDao == null)
            return 0;
        return waistHeightDao.queryBuilder().buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (waistHeightDao != null) {
            waistHeightDao.deleteAll();
        }
    }

    public List<WaistHeight> getDataList(int year, int month) {
        // Ascending by date is the default ordering.
        return getDataList(year, month, "asc");
    }

    public List<WaistHeight> getDataList(int year, int month, String order) {
        if (waistHeightDao != null) {
            QueryBuilder<WaistHeight> queryBuilder = waistHeightDao.queryBuilder();
            // The comparison ignores case. A value other than "asc" or "desc", null included,
            // leaves the query unsorted.
            if ("asc".equalsIgnoreCase(order)) {
                queryBuilder.orderAsc(Properties.Date);
            } else if ("desc".equalsIgnoreCase(order)) {
                queryBuilder.orderDesc(Properties.Date);
            }

            // Rows must match both the year and the month, so month 1 yields only that year's
            // first month. The year and month columns for waist_height are set by the insert
            // triggers from each row's date.
            queryBuilder.where(Properties.YearOfDate.eq(year), Properties.MonthOfDate.eq(month));

            return queryBuilder.list();
        }
        return null;
    }
}
