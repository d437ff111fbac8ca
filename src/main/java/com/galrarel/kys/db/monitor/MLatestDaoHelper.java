/*
 * Wraps the greenDAO access object for LatestBean rows behind the shared helper interface. Each
 * call is guarded, so a missing DAO, a null bean or an id that is not positive does nothing, or
 * returns null, false or 0. The constructor takes the DAO from the loader's session, first
 * initialising that session for the current user if none exists yet.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.db.monitor.dao.LatestBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MLatestDaoHelper implements MDDaoHelperInterface<LatestBean> {   private LatestBeanDao latestBeanDao;

    /**
     * The DAO is captured once here, so a session the loader sets up later is not seen by a helper
     * that already exists.
     */
    private MLatestDaoHelper() {
        DaoSession daoSession = MDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            MDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = MDatabaseLoader.getDaoSession();
        }
        latestBeanDao = daoSession.getLatestBeanDao();
    }

    /**
     * Builds a new helper on every call rather than handing back a shared one, so each call
     * repeats the session lookup.
     */
    public static MLatestDaoHelper getInstance() {
        return new MLatestDaoHelper();
    }

    @Override
    public void addData(LatestBean latestBean) {
        if (latestBeanDao != null && latestBean != null) {
            // insertOrReplace overwrites any row with the same primary key instead of failing on
            // the duplicate.
            latestBeanDao.insertOrReplace(latestBean);
        }
    }

    @Override
    public void deleteData(long id) {
        if (latestBeanDao != null && id > 0) {
            latestBeanDao.deleteByKey(id);
        }
    }

    @Override
    public LatestBean getDataById(long id) {
        if (latestBeanDao != null && id > 0) {
            return latestBeanDao.load(id);
        }
        return null;
    }

    @Override
    public List<LatestBean> getAllData() {
        if (latestBeanDao != null) {
            return latestBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (latestBeanDao != null && id > 0) {
            QueryBuilder<LatestBean> queryBuilder = latestBeanDao.queryBuilder();
            queryBuilder.where(LatestBeanDao.Properties.Id.eq(id));
            // Counts matching rows instead of loading the entity, so any count above zero means
            // the key is present.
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
        if (latestBeanDao == null)
            return 0;
        return latestBeanDao.queryBuilder().buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (latestBeanDao != null) {
            latestBeanDao.deleteAll();
        }
    }
}
