/*
 * Wraps the greenDAO DAO for the step table. Each getInstance builds a new helper that takes the
 * shared session from SportDatabaseLoader, first opening it for the stored uid if none exists. Day
 * lookups filter on the year, month and day columns that the insert triggers derive from date.
 * Upload state is read from the upload column, where 0 marks pending rows. getNotUploadDate lists
 * the days that have such rows, and getNotUploadData fetches them one day at a time. Batch saves
 * run in a single transaction.
 */
package com.galrarel.kys.db.sport;

import android.content.Context;
import android.database.Cursor;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.sport.dao.DaoSession;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.sport.dao.StepBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class StepBeanDaoHelper implements MDDaoHelperInterface<StepBean> {

    private StepBeanDao stepBeanDao;

    /**
     * The DAO is captured once, so a helper created before SportDatabaseLoader.reset keeps the DAO
     * of the closed session.
     */
    private StepBeanDaoHelper() {
        DaoSession daoSession = SportDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            String uid = UserInfo.getUid(context);
            SportDatabaseLoader.init(context, uid);
            daoSession = SportDatabaseLoader.getDaoSession();
        }
        stepBeanDao = daoSession.getStepBeanDao();
    }

    /**
     * Every call constructs a new helper; this is cheap because only the DAO reference is fetched
     * from the shared session.
     */
    public static StepBeanDaoHelper getInstance() {
        return new StepBeanDaoHelper();
    }

    @Override
    public void addData(StepBean data) {
        if (stepBeanDao != null && data != null) {
            // INSERT OR REPLACE: a bean whose id matches an existing row replaces that row, and a
            // null id inserts a new one. In both cases the date triggers refill the split date
            // columns.
            stepBeanDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long key) {
        // Keys of zero or below are ignored rather than passed to the database.
        if (stepBeanDao != null && key > 0) {
            stepBeanDao.deleteByKey(key);
        }
    }

    @Override
    public StepBean getDataById(long key) {
        if (stepBeanDao != null && key > 0) {
            return stepBeanDao.load(key);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if (stepBeanDao != null) {
            return stepBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        if (stepBeanDao != null && key > 0) {
            QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
            builder.where(StepBeanDao.Properties.Id.eq(key));
            long k = builder.buildCount().count();
            return k > 0;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (stepBeanDao == null) {
            return 0;
        }
        QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
        return builder.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (stepBeanDao != null) {
            stepBeanDao.deleteAll();
        }
    }


    /**
     * y is the full year, m counts from 1 and d is the day of the month, matching the strftime
     * values the triggers store. Rows come back oldest first.
     */
    public List<StepBean> getDataList(int y, int m, int d) {
        QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
        List<StepBean> dataList = builder.orderAsc(StepBeanDao.Properties.Date).where(StepBeanDao.Properties.YearOfDate.eq(y),
                StepBeanDao.Properties.MonthOfDate.eq(m),
                StepBeanDao.Properties.DayOfDate.eq(d)).list();
        return dataList;
    }

    public List<String> getNotUploadDate() {
        List<String> dates = new ArrayList<>();
        // One result row per calendar day that has upload=0 rows, formatted as year-month-day.
        // Splitting such a string gives the y, m and d to pass to getNotUploadData.
        Cursor cursor = stepBeanDao.getDatabase().rawQuery("SELECT strftime('%Y-%m-%d', date), count(*) from step where upload=0 GROUP BY strftime('%Y-%m-%d', date)", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String timeStr = cursor.getString(0);
                int count = cursor.getInt(1);
                if (count > 0) {
                    dates.add(timeStr);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return dates;
    }

    /**
     * Same day filter as getDataList plus upload=0. Returns null, not an empty list, when the DAO
     * is missing.
     */
    public List<StepBean> getNotUploadData(int y, int m, int d) {
        if (stepBeanDao != null) {
            QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
            List<StepBean> dataList = builder.orderAsc(StepBeanDao.Properties.Date).where(StepBeanDao.Properties.YearOfDate.eq(y),
                    StepBeanDao.Properties.MonthOfDate.eq(m),
                    StepBeanDao.Properties.DayOfDate.eq(d), StepBeanDao.Properties.Upload.eq(0)).list();
            return dataList;
        }
        return null;
    }

    public void saveNoteLists(final List<StepBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx commits only if the loop finishes. If one insert throws, the transaction rolls
        // back and the exception reaches the caller, so either the whole list is saved or none of
        // it.
        stepBeanDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    StepBean noteBook = list.get(i);
                    stepBeanDao.insertOrReplace(noteBook);
                }
            }
        });
    }

    /**
     * Returns the row with the largest anchor, or null when the table is empty.
     */
    public StepBean getLatestStamp() {
        QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
        builder.orderDesc(StepBeanDao.Properties.Anchor).limit(1);
        StepBean result = builder.unique();
        return result;
    }

    /**
     * Matches the exact stored date value. unique() throws if several rows share it, and nothing
     * is deleted when none matches.
     */
    public void deleteIfExist(StepBean data) {
        QueryBuilder<StepBean> builder = stepBeanDao.queryBuilder();
        StepBean result = builder.where(StepBeanDao.Properties.Date.eq(data.getDate())).unique();
        if (result != null) {
            stepBeanDao.delete(result);
        }
    }
}
