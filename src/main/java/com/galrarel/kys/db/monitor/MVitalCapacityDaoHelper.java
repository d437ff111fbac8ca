/*
 * Provides guarded greenDAO access to vital capacity rows through the shared helper interface,
 * plus a lookup for one year and month. The constructor obtains the DAO from the loader's session
 * and first initialises that session for the current user when there is none. Every method checks
 * the DAO, and where it applies the bean or id, before touching the database, and otherwise falls
 * back to null, false or 0.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.db.monitor.dao.VitalCapacityDao;
import com.galrarel.kys.db.monitor.dao.VitalCapacityDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MVitalCapacityDaoHelper implements MDDaoHelperInterface<VitalCapacity> {   private VitalCapacityDao vitalCapacityDao;

    /**
     * The DAO captured here stays with this helper. Because getInstance always constructs a fresh
     * helper, each caller gets whatever session the loader holds at that moment.
     */
    private MVitalCapacityDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        vitalCapacityDao = daoSession.getVitalCapacityDao();
    }

    public static MVitalCapacityDaoHelper getInstance() {
        return new MVitalCapacityDaoHelper();
    }

    @Override
    public void addData(VitalCapacity vitalCapacity) {
        if (vitalCapacityDao != null && vitalCapacity != null) {
            // A bean whose key matches a stored row replaces that row instead of raising a
            // conflict.
            vitalCapacityDao.insertOrReplace(vitalCapacity);
        }
    }

    @Override
    public void deleteData(long id) {
        if (vitalCapacityDao != null && id > 0) {
            vitalCapacityDao.deleteByKey(id);
        }
    }

    @Override
    public VitalCapacity getDataById(long id) {
        if (vitalCapacityDao != null && id > 0) {
            return vitalCapacityDao.load(id);
        }
        return null;
    }

    @Override
    public List<VitalCapacity> getAllData() {
        if (vitalCapacityDao != null) {
            return vitalCapacityDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        // Non-positive ids never reach the database and simply yield false.
        if (vitalCapacityDao != null && id > 0) {
            QueryBuilder<VitalCapacity> queryBuilder = vitalCapacityDao.queryBuilder();
            queryBuilder.where(Properties.Id.eq(id));
            // A count query avoids loading the entity, and any result above zero counts as a hit.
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
        if (vitalCapacityDao == null)
            return 0;
        return vitalCapacityDao.queryBuilder().buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (vitalCapacityDao != null) {
            vitalCapacityDao.deleteAll();
        }
    }

    public List<VitalCapacity> getDataList(int year, int month) {
        // Callers that give no order get rows sorted by ascending date.
        return getDataList(year, month, "asc");
    }

    public List<VitalCapacity> getDataList(int year, int month, String order) {
        if (vitalCapacityDao != null) {
            QueryBuilder<VitalCapacity> queryBuilder = vitalCapacityDao.queryBuilder();
            // Only "asc" or "desc", in any case, set an ordering. Other strings and null add no
            // sort, so the rows come back in whatever order SQLite gives them.
            if ("asc".equalsIgnoreCase(order)) {
                queryBuilder.orderAsc(Properties.Date);
            } else if ("desc".equalsIgnoreCase(order)) {
                queryBuilder.orderDesc(Properties.Date);
            }

            // The year and month filters are combined with AND, so passing month 12 returns only
            // rows from that year's twelfth month. For vital_capacity these columns are filled by
            // the insert triggers from the date column.
            queryBuilder.where(Properties.YearOfDate.eq(year), Properties.MonthOfDate.eq(month));

            return queryBuilder.list();
        }
        return null;
    }
}
