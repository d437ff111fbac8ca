/*
 * Gives guarded greenDAO access to uric acid rows through the shared helper interface, and adds a
 * query for one calendar month. The constructor takes the DAO from the loader's session and
 * initialises that session for the current user if it is absent. Each method then skips its work
 * and returns null, false or 0 when the DAO is missing or the id is not positive.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.db.monitor.dao.UricAcid;
import com.galrarel.kys.db.monitor.dao.UricAcidDao;
import com.galrarel.kys.db.monitor.dao.UricAcidDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MUricAcidDaoHelper implements MDDaoHelperInterface<UricAcid> {   private UricAcidDao uricAcidDao;

    /**
     * The DAO reference is fixed at construction, and getInstance builds a new helper on each
     * call, so every call repeats this lookup.
     */
    private MUricAcidDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        uricAcidDao = daoSession.getUricAcidDao();
    }

    public static MUricAcidDaoHelper getInstance() {
        return new MUricAcidDaoHelper();
    }

    @Override
    public void addData(UricAcid uricAcid) {
        if (uricAcidDao != null && uricAcid != null) {
            uricAcidDao.insertOrReplace(uricAcid);
        }
    }

    @Override
    public void deleteData(long id) {
        if (uricAcidDao != null && id > 0) {
            uricAcidDao.deleteByKey(id);
        }
    }

    @Override
    public UricAcid getDataById(long id) {
        if (uricAcidDao != null && id > 0) {
            return uricAcidDao.load(id);
        }
        return null;
    }

    @Override
    public List<UricAcid> getAllData() {
        if (uricAcidDao != null) {
            return uricAcidDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        // An id of zero or below is treated as absent without running a query.
        if (uricAcidDao != null && id > 0) {
            QueryBuilder<UricAcid> queryBuilder = uricAcidDao.queryBuilder();
            queryBuilder.where(Properties.Id.eq(id));
            // Only the number of rows with this id is fetched, and a count above zero means the
            // key exists.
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
        if (uricAcidDao == null)
            return 0;
        return uricAcidDao.queryBuilder().buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (uricAcidDao != null) {
            uricAcidDao.deleteAll();
        }
    }

    public List<UricAcid> getDataList(int year, int month) {
        // Defaults to ascending date order.
        return getDataList(year, month, "asc");
    }

    public List<UricAcid> getDataList(int year, int month, String order) {
        if (uricAcidDao != null) {
            QueryBuilder<UricAcid> queryBuilder = uricAcidDao.queryBuilder();
            // The order text is matched without regard to case. Any other value, null included,
            // adds no ORDER BY, which leaves the row order to SQLite.
            if ("asc".equalsIgnoreCase(order)) {
                queryBuilder.orderAsc(Properties.Date);
            } else if ("desc".equalsIgnoreCase(order)) {
                queryBuilder.orderDesc(Properties.Date);
            }

            // Both conditions must hold, so passing month 3 returns only rows from that year's
            // third month. The year and month columns are the ones that MOpenHelper's insert
            // triggers derive from date.
            queryBuilder.where(Properties.YearOfDate.eq(year), Properties.MonthOfDate.eq(month));

            return queryBuilder.list();
        }
        return null;
    }
}
