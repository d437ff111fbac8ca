/*
 * Wraps the greenDAO DAO for the step_of_month table, using the same session bootstrap as the
 * other step helpers. It adds lookups for one month and for all months of the current year.
 * SportOpenHelper puts no trigger on this table, so the year and month columns hold whatever
 * values the inserted beans carry. The queries compare against those stored values.
 */
package com.galrarel.kys.db.sport;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.sport.dao.DaoSession;
import com.galrarel.kys.db.sport.dao.StepOfMonthBean;
import com.galrarel.kys.db.sport.dao.StepOfMonthBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class StepOfMonthBeanDaoHelper implements MDDaoHelperInterface<StepOfMonthBean> {

    private StepOfMonthBeanDao stepOfMonthBeanDao;

    /**
     * The session is opened here only when no helper or other caller has opened it yet. Otherwise
     * the existing one is reused.
     */
    private StepOfMonthBeanDaoHelper() {
        DaoSession daoSession = SportDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            String uid = UserInfo.getUid(context);
            SportDatabaseLoader.init(context, uid);
            daoSession = SportDatabaseLoader.getDaoSession();
        }
        stepOfMonthBeanDao = daoSession.getStepOfMonthBeanDao();
    }

    public static StepOfMonthBeanDaoHelper getInstance() {
        return new StepOfMonthBeanDaoHelper();
    }

    @Override
    public void addData(StepOfMonthBean data) {
        if (stepOfMonthBeanDao != null && data != null) {
            stepOfMonthBeanDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (stepOfMonthBeanDao != null && key > 0) {
            stepOfMonthBeanDao.deleteByKey(key);
        }
    }

    @Override
    public StepOfMonthBean getDataById(long key) {
        if (stepOfMonthBeanDao != null && key > 0) {
            return stepOfMonthBeanDao.load(key);
        }
        return null;
    }

    @Override
    public List<StepOfMonthBean> getAllData() {
        if (stepOfMonthBeanDao != null) {
            return stepOfMonthBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (stepOfMonthBeanDao != null && key > 0) {
            QueryBuilder<StepOfMonthBean> builder = stepOfMonthBeanDao.queryBuilder();
            builder.where(StepOfMonthBeanDao.Properties.Id.eq(key));
            long k = builder.buildCount().count();
            return k > 0;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (stepOfMonthBeanDao == null) {
            return 0;
        }
        QueryBuilder<StepOfMonthBean> builder = stepOfMonthBeanDao.queryBuilder();
        return builder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (stepOfMonthBeanDao != null) {
            stepOfMonthBeanDao.deleteAll();
        }
    }

    /**
     * Returns a single bean: null when nothing matches, and an exception from unique() when
     * several rows share the year and month. y and m are compared as stored in the table.
     */
    public StepOfMonthBean getDataList(int y, int m) {
        QueryBuilder<StepOfMonthBean> builder = stepOfMonthBeanDao.queryBuilder();
        StepOfMonthBean dataList = builder.orderAsc(StepOfMonthBeanDao.Properties.Date).where(StepOfMonthBeanDao.Properties.YearOfDate.eq(y),
                StepOfMonthBeanDao.Properties.MonthOfDate.eq(m)).unique();
        return dataList;
    }

    public List<StepOfMonthBean> getDataListOfCurrentYear() {
        // The year is taken from the device clock in the default time zone.
        Calendar calendarStart = Calendar.getInstance();
        int year = calendarStart.get(Calendar.YEAR);
        QueryBuilder<StepOfMonthBean> builder = stepOfMonthBeanDao.queryBuilder();
        // All rows for that year, newest date first.
        List<StepOfMonthBean> dataList = builder.orderDesc(StepOfMonthBeanDao.Properties.Date).where(StepOfMonthBeanDao.Properties.YearOfDate.eq(year)).list();
        return dataList;
    }
}
