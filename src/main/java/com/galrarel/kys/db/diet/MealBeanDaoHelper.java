/*
 * Reads and writes meal rows and their food rows through the diet database's greenDAO session.
 * Each getInstance call builds a new helper, whose constructor takes the shared session from
 * DietDatabaseLoader and, if there is none, first opens the current user's database. The interface
 * operations do nothing, or return null, 0 or false, when the DAO is missing or the key is not
 * positive. The meal-specific queries use the DAO directly.
 */
package com.galrarel.kys.db.diet;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.MDDaoHelperInterface;
import com.galrarel.kys.db.diet.dao.DaoSession;
import com.galrarel.kys.db.diet.dao.FoodBean;
import com.galrarel.kys.db.diet.dao.FoodBeanDao;
import com.galrarel.kys.db.diet.dao.MealBean;
import com.galrarel.kys.db.diet.dao.MealBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Desc:增删改查
 */

public class MealBeanDaoHelper implements MDDaoHelperInterface<MealBean> {
    private MealBeanDao mealBeanDao;
    private FoodBeanDao foodBeanDao;
    private MealBeanDaoHelper() {
        DaoSession daoSession = DietDatabaseLoader.getDaoSession();
        // The session is created lazily, keyed by the uid from UserInfo, so the database opened is
        // the one for whichever user is current at first use.
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            String phoneNum = UserInfo.getUid(context);
            DietDatabaseLoader.init(context, phoneNum);
            daoSession = DietDatabaseLoader.getDaoSession();
        }
        mealBeanDao = daoSession.getMealBeanDao();
        foodBeanDao = daoSession.getFoodBeanDao();
    }

    public static MealBeanDaoHelper getInstance() {
        // Each call repeats the session lookup, which is cheap once the loader holds a session.
        return new MealBeanDaoHelper();
    }

    @Override
    public void addData(MealBean data) {
        if(mealBeanDao != null && data != null) {
            // insertOrReplace overwrites a row with the same key, so saving an edited meal updates
            // it instead of adding a second row.
            mealBeanDao.insertOrReplace(data);
        }
    }

    @Override
    public void deleteData(long id) {
        // Keys of zero or below are ignored rather than passed to the DAO.
        if(mealBeanDao != null && id > 0) {
            mealBeanDao.deleteByKey(id);
        }
    }

    @Override
    public MealBean getDataById(long id) {
        if(mealBeanDao != null && id > 0) {
            return mealBeanDao.load(id);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if(mealBeanDao != null) {
            return mealBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long key) {
        boolean hasKeyFlag = false;
        if(mealBeanDao != null && key > 0) {
            QueryBuilder<MealBean> query = mealBeanDao.queryBuilder();
            query.where(MealBeanDao.Properties.Id.eq(key));
            // Matching rows are counted instead of loading the entity.
            if(query.buildCount().count() > 0) {
                hasKeyFlag = true;
            }
        }
        return hasKeyFlag;
    }

    @Override
    public long getTotalCount() {
        if(mealBeanDao == null) {
            return 0;
        }
        QueryBuilder<MealBean> query = mealBeanDao.queryBuilder();
        return query.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if(mealBeanDao != null) {
            mealBeanDao.deleteAll();
        }
    }

    public List<MealBean> getMealList(String date) {
        // Returns the rows for one date string, highest type first.
        return mealBeanDao.queryBuilder().where(MealBeanDao.Properties.Date.eq(date)).orderDesc(MealBeanDao.Properties.Type).list();
    }

    public List<MealBean> getMealList(int year, int month) {
        // Matches the trigger-filled year and month columns, ordered by date and then type, both
        // descending.
        return mealBeanDao.queryBuilder().where(MealBeanDao.Properties.YearOfDate.eq(year), MealBeanDao.Properties.MonthOfDate.eq(month)).orderDesc(MealBeanDao.Properties.Date, MealBeanDao.Properties.Type).list();
    }

    public MealBean getMeal(String date, int type) {
        // unique() throws if more than one meal shares the date and type, and returns null when
        // none does.
        return mealBeanDao.queryBuilder().where(MealBeanDao.Properties.Date.eq(date), MealBeanDao.Properties.Type.eq(type)).unique();
    }

    /**
     * 查询本地未上传的记录列表
     */
    public List<MealBean>getNotUploadData() {
        if(mealBeanDao == null) {
            return null;
        }
        QueryBuilder<MealBean> builder = mealBeanDao.queryBuilder()
                .orderAsc(MealBeanDao.Properties.Date);
        // An Upload value of 0 selects records that have not been sent yet; results come oldest
        // date first.
        builder.where(MealBeanDao.Properties.Upload.eq(0));
        return builder.list();
    }

    public void addFood(FoodBean foodBean) {
        if (foodBeanDao != null && foodBean != null) {
            foodBeanDao.insertOrReplace(foodBean);
        }
    }

    public void deleteFood(Long mealId) {
        if (foodBeanDao != null) {
            // Removes every food of the meal in one DELETE statement; entities already cached in
            // the session are not detached, so loaded FoodBean objects can still be returned from
            // it.
            foodBeanDao.queryBuilder().where(FoodBeanDao.Properties.Meal_id.eq(mealId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}
