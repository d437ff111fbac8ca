/*
 * Wraps the greenDAO DAO for the step_of_day table, using the same session bootstrap as the other
 * step helpers. It adds lookups for one day, for the current Monday-to-Sunday week and for the
 * current month. The week and month bounds come from a Calendar set to local time, split into
 * year, month and day. These are compared with the columns the insert triggers fill. Months are
 * converted to count from 1 to match strftime('%m').
 */
package com.galrarel.kys.db.sport;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.sport.dao.DaoSession;
import com.galrarel.kys.db.sport.dao.StepOfDayBean;
import com.galrarel.kys.db.sport.dao.StepOfDayBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class StepOfDayBeanDaoHelper implements MDDaoHelperInterface<StepOfDayBean> {

    private StepOfDayBeanDao stepOfDayBeanDao;

    private StepOfDayBeanDaoHelper() {
        DaoSession daoSession = SportDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            String uid = UserInfo.getUid(context);
            SportDatabaseLoader.init(context, uid);
            daoSession = SportDatabaseLoader.getDaoSession();
        }
        stepOfDayBeanDao = daoSession.getStepOfDayBeanDao();
    }

    public static StepOfDayBeanDaoHelper getInstance() {
        return new StepOfDayBeanDaoHelper();
    }

    @Override
    public void addData(StepOfDayBean data) {
        if (stepOfDayBeanDao != null && data != null) {
            stepOfDayBeanDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        if (stepOfDayBeanDao != null && key > 0) {
            stepOfDayBeanDao.deleteByKey(key);
        }
    }

    @Override
    public StepOfDayBean getDataById(long key) {
        if (stepOfDayBeanDao != null && key > 0) {
            return stepOfDayBeanDao.load(key);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if (stepOfDayBeanDao != null) {
            return stepOfDayBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (stepOfDayBeanDao != null && key > 0) {
            QueryBuilder<StepOfDayBean> builder = stepOfDayBeanDao.queryBuilder();
            builder.where(StepOfDayBeanDao.Properties.Id.eq(key));
            long k = builder.buildCount().count();
            return k > 0;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (stepOfDayBeanDao == null) {
            return 0;
        }
        QueryBuilder<StepOfDayBean> builder = stepOfDayBeanDao.queryBuilder();
        return builder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (stepOfDayBeanDao != null) {
            stepOfDayBeanDao.deleteAll();
        }
    }

    /**
     * unique() returns null when no row matches and throws when more than one row carries that
     * day, so the lookup depends on one row per day.
     */
    public StepOfDayBean getDataByDay(int y, int m, int d) {
        QueryBuilder<StepOfDayBean> builder = stepOfDayBeanDao.queryBuilder();
        StepOfDayBean dataList = builder.orderAsc(StepOfDayBeanDao.Properties.Date).where(StepOfDayBeanDao.Properties.YearOfDate.eq(y),
                StepOfDayBeanDao.Properties.MonthOfDate.eq(m),
                StepOfDayBeanDao.Properties.DayOfDate.eq(d)).unique();
        return dataList;
    }

    public List<StepOfDayBean> getDataListOfCurrentWeek() {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day of the week, this moves to the Monday of the current week.
        // On a Wednesday it goes back two days; on a Sunday it goes back six.
        calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.MONDAY);
        // Forces the calendar to recompute its fields
        calendarStart.getTime();

        int beginYear = calendarStart.get(Calendar.YEAR);
        int beginMonth = calendarStart.get(Calendar.MONTH) + 1;
        int beginDay = calendarStart.get(Calendar.DATE);

        // The begin values were read before this step. Sunday is now the last day of the same
        // week, six days after that Monday. A Monday the 29th gives a Sunday the 4th of the next
        // month, so the end month and year may differ from the begin ones.
        calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.SUNDAY);
        int endYear = calendarStart.get(Calendar.YEAR);
        int endMonth = calendarStart.get(Calendar.MONTH) + 1;
        int endDay = calendarStart.get(Calendar.DATE);
        QueryBuilder<StepOfDayBean> builder = stepOfDayBeanDao.queryBuilder();
        // where ANDs the two ORs. The first tests (year, month, day) on or after the begin date,
        // and the second on or before the end date. For a week running from December 29 to January
        // 4, a row dated January 2 passes the first test by year gt and the second by year eq,
        // month eq and day le.
        List<StepOfDayBean> dataList = builder.orderAsc(StepOfDayBeanDao.Properties.Date).where(
                builder.or(StepOfDayBeanDao.Properties.YearOfDate.gt(beginYear),
                        builder.and(StepOfDayBeanDao.Properties.YearOfDate.eq(beginYear),
                                builder.or(StepOfDayBeanDao.Properties.MonthOfDate.gt(beginMonth),
                                        builder.and(StepOfDayBeanDao.Properties.MonthOfDate.eq(beginMonth),
                                                StepOfDayBeanDao.Properties.DayOfDate.ge(beginDay))))),
                builder.or(StepOfDayBeanDao.Properties.YearOfDate.lt(endYear),
                        builder.and(StepOfDayBeanDao.Properties.YearOfDate.eq(endYear),
                                builder.or(StepOfDayBeanDao.Properties.MonthOfDate.lt(endMonth),
                                        builder.and(StepOfDayBeanDao.Properties.MonthOfDate.eq(endMonth),
                                                StepOfDayBeanDao.Properties.DayOfDate.le(endDay)))))).list();
        return dataList;
    }

    public List<StepOfDayBean> getDataListOfCurrentMonth() {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setFirstDayOfWeek(Calendar.MONDAY);
        // Sets the first day of the current month; the following getTime call fixes the fields
        // before they are read.
        calendarStart.set(Calendar.DATE, 1);
        // Forces the calendar to recompute its fields
        calendarStart.getTime();

        int beginYear = calendarStart.get(Calendar.YEAR);
        int beginMonth = calendarStart.get(Calendar.MONTH) + 1;
        int beginDay = calendarStart.get(Calendar.DATE);

        // getActualMaximum gives this month's length, 28 to 31, so the end date stays in the same
        // month and year as the begin date.
        calendarStart.set(Calendar.DAY_OF_MONTH, calendarStart.getActualMaximum(Calendar.DAY_OF_MONTH));
        int endYear = calendarStart.get(Calendar.YEAR);
        int endMonth = calendarStart.get(Calendar.MONTH) + 1;
        int endDay = calendarStart.get(Calendar.DATE);
        QueryBuilder<StepOfDayBean> builder = stepOfDayBeanDao.queryBuilder();
        // Rows come back newest first, the reverse of the week list.
        List<StepOfDayBean> dataList = builder.orderDesc(StepOfDayBeanDao.Properties.Date).where(StepOfDayBeanDao.Properties.YearOfDate.ge(beginYear),
                StepOfDayBeanDao.Properties.MonthOfDate.ge(beginMonth),
                StepOfDayBeanDao.Properties.DayOfDate.ge(beginDay), builder.or(StepOfDayBeanDao.Properties.YearOfDate.le(endYear),
                        StepOfDayBeanDao.Properties.MonthOfDate.le(endMonth),
                        StepOfDayBeanDao.Properties.DayOfDate.le(endDay))).list();
        return dataList;
    }
}
