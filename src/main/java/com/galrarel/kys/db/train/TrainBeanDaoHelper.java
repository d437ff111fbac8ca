/*
 * Wraps the greenDAO DAO for the train table. Each instance takes the DAO from the session shared
 * through TrainDatabaseLoader, opening the current user's database first if no session exists.
 * Every method then runs one insert, delete, load or count on it. Beyond the interface calls, it
 * finds rows by calendar day and type, by exact date text, by upload flag and by highest anchor.
 */
package com.galrarel.kys.db.train;

import android.content.Context;
import android.text.TextUtils;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.train.dao.DaoSession;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.db.train.dao.TrainBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TrainBeanDaoHelper implements MDDaoHelperInterface<TrainBean> {

    private TrainBeanDao trainBeanDao;

    /**
     * Every construction reads the static session, so a helper built after
     * TrainDatabaseLoader.reset opens a fresh database for whichever uid UserInfo returns at that
     * moment.
     */
    private TrainBeanDaoHelper() {
        DaoSession daoSession = TrainDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            TrainDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = TrainDatabaseLoader.getDaoSession();
        }
        trainBeanDao = daoSession.getTrainBeanDao();
    }

    public static TrainBeanDaoHelper getInstance() {
        // Nothing is cached, so each call builds a new helper and repeats the session check.
        TrainBeanDaoHelper instance = new TrainBeanDaoHelper();
        return instance;
    }

    @Override
    public void addData(TrainBean trainBean) {
        if (trainBeanDao == null || trainBean == null) {
            return;
        }
        // A bean whose key already exists overwrites that row instead of failing.
        trainBeanDao.insertOrReplace(trainBean);
    }

    @Override
    public void deleteData(long id) {
        // Keys of zero or below count as absent, so the call quietly does nothing.
        if (trainBeanDao == null || id <= 0) {
            return;
        }
        trainBeanDao.deleteByKey(id);
    }

    @Override
    public TrainBean getDataById(long id) {
        if (trainBeanDao == null || id <= 0) {
            return null;
        }
        TrainBean bean = trainBeanDao.load(id);
        return bean;
    }

    @Override
    public List getAllData() {
        if (trainBeanDao == null) {
            return null;
        }
        List list = trainBeanDao.loadAll();
        return list;
    }

    @Override
    public boolean hasKey(long id) {
        if (trainBeanDao == null || id <= 0) {
            return false;
        }
        QueryBuilder<TrainBean> qb = trainBeanDao.queryBuilder();
        qb.where(TrainBeanDao.Properties.Id.eq(id));
        // Counts matching rows instead of loading the bean, so any count of one or more gives
        // true.
        boolean result = qb.buildCount().count() > 0 ? true : false;
        return result;
    }

    @Override
    public long getTotalCount() {
        if (trainBeanDao == null) {
            return 0;
        }
        QueryBuilder<TrainBean> qb = trainBeanDao.queryBuilder();
        long result = qb.buildCount().count();
        return result;
    }

    @Override
    public void deleteAll() {
        if (trainBeanDao == null) {
            return;
        }
        trainBeanDao.deleteAll();
    }

    public List<TrainBean> getDataList(int year, int month, int day, int trainType) {
        if (trainBeanDao == null) {
            return null;
        }
        QueryBuilder<TrainBean> qb = trainBeanDao.queryBuilder();
        qb.orderAsc(TrainBeanDao.Properties.Date);
        // The year, month and day columns are filled by the insert triggers in TrainOpenHelper
        // from the date text. All four conditions must hold, and results come back oldest date
        // first.
        qb.where(TrainBeanDao.Properties.YearOfDate.eq(year),
                TrainBeanDao.Properties.MonthOfDate.eq(month),
                TrainBeanDao.Properties.DayOfDate.eq(day),
                TrainBeanDao.Properties.TrainType.eq(trainType));
        return qb.list();
    }

    public TrainBean getDataByDate(String date) {
        if (trainBeanDao == null || TextUtils.isEmpty(date)) {
            return null;
        }
        // unique returns null when nothing matches and throws when more than one row has this
        // date.
        TrainBean bean = trainBeanDao.queryBuilder()
                .where(TrainBeanDao.Properties.Date.eq(date)).unique();
        return bean;
    }

    public List<TrainBean> getNotUploadData() {
        if (trainBeanDao == null) {
            return null;
        }
        QueryBuilder<TrainBean> qb = trainBeanDao.queryBuilder();
        qb.orderAsc(TrainBeanDao.Properties.Date);
        // Returns rows whose upload flag equals 0, oldest date first.
        qb.where(TrainBeanDao.Properties.Upload.eq(0));
        return qb.list();
    }

    public TrainBean getLastestStamp() {
        // Sorting by anchor descending and keeping one row yields the row with the highest anchor,
        // or null on an empty table.
        TrainBean bean = trainBeanDao.queryBuilder()
                .orderDesc(TrainBeanDao.Properties.Anchor)
                .limit(1)
                .unique();
        return bean;
    }

}
