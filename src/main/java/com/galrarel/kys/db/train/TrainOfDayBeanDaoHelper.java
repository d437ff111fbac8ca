/*
 * Wraps the DAO for per-day train records, taking it from TrainDatabaseLoader's shared session and
 * opening the database first if needed. Besides the common insert, delete, load and count calls,
 * it finds one day's record for a type. It also lists a type's records for the current
 * Monday-to-Sunday week or the current month. Those bounds are computed with Calendar and compared
 * against the year, month and day columns that the insert triggers in TrainOpenHelper fill from
 * the date text.
 */
package com.galrarel.kys.db.train;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.train.dao.DaoSession;
import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainOfDayBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class TrainOfDayBeanDaoHelper implements MDDaoHelperInterface<TrainOfDayBean> {

    private TrainOfDayBeanDao trainOfDayBeanDao;

    /**
     * A new helper reuses the open session, and opens the current user's database only when no
     * session exists.
     */
    private TrainOfDayBeanDaoHelper() {
        DaoSession daoSession = TrainDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            TrainDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = TrainDatabaseLoader.getDaoSession();
        }
        trainOfDayBeanDao = daoSession.getTrainOfDayBeanDao();
    }

    public static TrainOfDayBeanDaoHelper getInstance() {
        TrainOfDayBeanDaoHelper instance = new TrainOfDayBeanDaoHelper();
        return instance;
    }

    @Override
    public void addData(TrainOfDayBean trainOfDayBean) {
        if (trainOfDayBeanDao == null || trainOfDayBean == null) {
            return;
        }
        // An existing row with the same key is overwritten.
        trainOfDayBeanDao.insertOrReplace(trainOfDayBean);
    }

    @Override
    public void deleteData(long id) {
        if (trainOfDayBeanDao == null || id <= 0) {
            return;
        }
        trainOfDayBeanDao.deleteByKey(id);
    }

    @Override
    public TrainOfDayBean getDataById(long id) {
        if (trainOfDayBeanDao == null || id <= 0) {
            return null;
        }
        TrainOfDayBean bean = trainOfDayBeanDao.load(id);
        return bean;
    }

    @Override
    public List getAllData() {
        if (trainOfDayBeanDao == null) {
            return null;
        }
        List list = trainOfDayBeanDao.loadAll();
        return list;
    }

    @Override
    public boolean hasKey(long id) {
        if (trainOfDayBeanDao == null || id <= 0) {
            return false;
        }
        QueryBuilder<TrainOfDayBean> qb = trainOfDayBeanDao.queryBuilder();
        qb.where(TrainOfDayBeanDao.Properties.Id.eq(id));
        boolean result = qb.buildCount().count() > 0 ? true : false;
        return result;
    }

    @Override
    public long getTotalCount() {
        if (trainOfDayBeanDao == null) {
            return 0;
        }
        QueryBuilder<TrainOfDayBean> qb = trainOfDayBeanDao.queryBuilder();
        long result = qb.buildCount().count();
        return result;
    }

    @Override
    public void deleteAll() {
        if (trainOfDayBeanDao == null) {
            return;
        }
        trainOfDayBeanDao.deleteAll();
    }

    /**
     * Matches exactly one calendar day and type. unique returns null when no row matches and
     * throws if more than one does, so the table should hold at most one row per day and type.
     */
    public TrainOfDayBean getDataList(int year, int month, int day, int trainType) {
        QueryBuilder<TrainOfDayBean> qb = trainOfDayBeanDao.queryBuilder();
        qb.orderAsc(TrainOfDayBeanDao.Properties.Date);
        qb.where(TrainOfDayBeanDao.Properties.TrainType.eq(trainType),
                TrainOfDayBeanDao.Properties.YearOfDate.eq(year),
                TrainOfDayBeanDao.Properties.MonthOfDate.eq(month),
                TrainOfDayBeanDao.Properties.DayOfDate.eq(day));
        TrainOfDayBean result = qb.unique();
        return result;
    }

    public List<TrainOfDayBean> getDataListOfCurrentWeek(int trainType) {
        Calendar cal = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK moves within the
        // Monday-to-Sunday week that holds today; on a Wednesday, for example, it moves to the
        // Monday two days back.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // getTime forces Calendar to resolve the pending field change before the fields are read.
        cal.getTime();
        int startYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month numbers that
        // strftime stores.
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDay = cal.get(Calendar.DATE);
        // Sunday is the last day of a Monday-first week, so this moves six days past that Monday,
        // possibly into the next month or year.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH) + 1;
        int endDay = cal.get(Calendar.DATE);

        QueryBuilder<TrainOfDayBean> qb = trainOfDayBeanDao.queryBuilder();
        qb.orderAsc(TrainOfDayBeanDao.Properties.Date);
        // The nested or and and conditions compare year, then month, then day. This keeps the
        // range correct across month and year ends: a Monday in month 12 and a Sunday in month 1
        // of the next year still admit days from both months.
        qb.where(TrainOfDayBeanDao.Properties.TrainType.eq(trainType),
                qb.or(TrainOfDayBeanDao.Properties.YearOfDate.gt(startYear),
                        qb.and(TrainOfDayBeanDao.Properties.YearOfDate.eq(startYear),
                                qb.or(TrainOfDayBeanDao.Properties.MonthOfDate.gt(startMonth),
                                        qb.and(TrainOfDayBeanDao.Properties.MonthOfDate.eq(startMonth),
                                                TrainOfDayBeanDao.Properties.DayOfDate.ge(startDay))))),
                qb.or(TrainOfDayBeanDao.Properties.YearOfDate.lt(endYear),
                        qb.and(TrainOfDayBeanDao.Properties.YearOfDate.eq(endYear),
                                qb.or(TrainOfDayBeanDao.Properties.MonthOfDate.lt(endMonth),
                                        qb.and(TrainOfDayBeanDao.Properties.MonthOfDate.eq(endMonth),
                                                TrainOfDayBeanDao.Properties.DayOfDate.le(endDay))))));
        List<TrainOfDayBean> result = qb.list();
        return result;
    }

    public List<TrainOfDayBean> getDataListOfCurrentMonth(int trainType) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Setting the date to 1 gives the month's first day. The end is then the last day from
        // getActualMaximum, for example 29 in a leap-year February.
        cal.set(Calendar.DATE, 1);
        cal.getTime();
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDay = cal.get(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH) + 1;
        int endDay = cal.get(Calendar.DATE);

        QueryBuilder<TrainOfDayBean> qb = trainOfDayBeanDao.queryBuilder();
        // This list comes back newest first, unlike the week list.
        qb.orderDesc(TrainOfDayBeanDao.Properties.Date);
        qb.where(TrainOfDayBeanDao.Properties.TrainType.eq(trainType),
                TrainOfDayBeanDao.Properties.YearOfDate.ge(startYear),
                TrainOfDayBeanDao.Properties.MonthOfDate.ge(startMonth),
                TrainOfDayBeanDao.Properties.DayOfDate.ge(startDay),
                qb.or(TrainOfDayBeanDao.Properties.YearOfDate.le(endYear),
                        TrainOfDayBeanDao.Properties.MonthOfDate.le(endMonth),
                        TrainOfDayBeanDao.Properties.DayOfDate.le(endDay)));
        List<TrainOfDayBean> result = qb.list();
        return result;
    }

}
