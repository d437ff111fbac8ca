/*
 * Wraps the DAO for per-month train records, taking it from the session shared through
 * TrainDatabaseLoader and opening the current user's database if none is open yet. Apart from the
 * common insert, delete, load and count calls, it looks up one month for a type, lists all of a
 * type's months, and lists a type's months in the current year. Year and month matches use the
 * stored year and month columns rather than parsing the date text in the query.
 */
package com.galrarel.kys.db.train;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.train.dao.DaoSession;
import com.galrarel.kys.db.train.dao.TrainOfMonthBean;
import com.galrarel.kys.db.train.dao.TrainOfMonthBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class TrainOfMonthBeanDaoHelper implements MDDaoHelperInterface<TrainOfMonthBean> {

    private TrainOfMonthBeanDao trainOfMonthBeanDao;

    /**
     * Opening happens here rather than in getInstance, so each new helper checks the shared
     * session again.
     */
    private TrainOfMonthBeanDaoHelper() {
        DaoSession daoSession = TrainDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            TrainDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = TrainDatabaseLoader.getDaoSession();
        }
        trainOfMonthBeanDao = daoSession.getTrainOfMonthBeanDao();
    }

    public static TrainOfMonthBeanDaoHelper getInstance() {
        TrainOfMonthBeanDaoHelper instance = new TrainOfMonthBeanDaoHelper();
        return instance;
    }

    @Override
    public void addData(TrainOfMonthBean trainOfMonthBean) {
        if (trainOfMonthBeanDao == null || trainOfMonthBean == null) {
            return;
        }
        // insertOrReplace overwrites the row with the same key instead of adding a second one.
        trainOfMonthBeanDao.insertOrReplace(trainOfMonthBean);
    }

    @Override
    public void deleteData(long id) {
        // Ids of zero or below are ignored rather than passed to the DAO.
        if (trainOfMonthBeanDao == null || id <= 0) {
            return;
        }
        trainOfMonthBeanDao.deleteByKey(id);
    }

    @Override
    public TrainOfMonthBean getDataById(long id) {
        if (trainOfMonthBeanDao == null || id <= 0) {
            return null;
        }
        TrainOfMonthBean bean = trainOfMonthBeanDao.load(id);
        return bean;
    }

    @Override
    public List<TrainOfMonthBean> getAllData() {
        if (trainOfMonthBeanDao == null) {
            return null;
        }
        List<TrainOfMonthBean> list = trainOfMonthBeanDao.loadAll();
        return list;
    }

    @Override
    public boolean hasKey(long id) {
        if (trainOfMonthBeanDao == null || id <= 0) {
            return false;
        }
        QueryBuilder<TrainOfMonthBean> qb = trainOfMonthBeanDao.queryBuilder();
        qb.where(TrainOfMonthBeanDao.Properties.Id.eq(id));
        // A count query avoids loading the entity, and any positive count means the key exists.
        boolean result = qb.buildCount().count() > 0 ? true : false;
        return result;
    }

    @Override
    public long getTotalCount() {
        if (trainOfMonthBeanDao == null) {
            return 0;
        }
        QueryBuilder<TrainOfMonthBean> qb = trainOfMonthBeanDao.queryBuilder();
        long result = qb.buildCount().count();
        return result;
    }

    @Override
    public void deleteAll() {
        if (trainOfMonthBeanDao == null) {
            return;
        }
        trainOfMonthBeanDao.deleteAll();
    }

    /**
     * unique returns null for no match and throws when more than one row shares this type, year
     * and month, so one row per month and type is expected.
     */
    public TrainOfMonthBean getDataList(int year, int month, int trainType) {
        QueryBuilder<TrainOfMonthBean> qb = trainOfMonthBeanDao.queryBuilder();
        qb.orderAsc(TrainOfMonthBeanDao.Properties.Date);
        qb.where(TrainOfMonthBeanDao.Properties.TrainType.eq(trainType),
                TrainOfMonthBeanDao.Properties.YearOfDate.eq(year),
                TrainOfMonthBeanDao.Properties.MonthOfDate.eq(month));
        TrainOfMonthBean result = qb.unique();
        return result;
    }

    /**
     * Shares its name with the month lookup but returns every month of the type, oldest date
     * first.
     */
    public List<TrainOfMonthBean> getDataList(int trainType) {
        QueryBuilder<TrainOfMonthBean> qb = trainOfMonthBeanDao.queryBuilder();
        qb.orderAsc(TrainOfMonthBeanDao.Properties.Date);
        qb.where(TrainOfMonthBeanDao.Properties.TrainType.eq(trainType));
        List<TrainOfMonthBean> result = qb.list();
        return result;
    }

    public List<TrainOfMonthBean> getDataListOfCurrentYear(int trainType) {
        Calendar cal = Calendar.getInstance();
        // Only the year from the device clock is used, so this lists every month of the type in
        // that year, newest first.
        int year = cal.get(Calendar.YEAR);
        QueryBuilder<TrainOfMonthBean> qb = trainOfMonthBeanDao.queryBuilder();
        qb.orderDesc(TrainOfMonthBeanDao.Properties.Date);
        qb.where(TrainOfMonthBeanDao.Properties.TrainType.eq(trainType),
                TrainOfMonthBeanDao.Properties.YearOfDate.eq(year));
        List<TrainOfMonthBean> result = qb.list();
        return result;
    }

}
