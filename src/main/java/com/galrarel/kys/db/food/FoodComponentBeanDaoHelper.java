package com.galrarel.kys.db.food;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.db.food.dao.DaoSession;
import com.galrarel.kys.db.food.dao.FoodComponentBean;
import com.galrarel.kys.db.food.dao.FoodComponentBeanDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and replaces the cached food list. Each getInstance builds a new helper on the current
 * session, opening the database first if no session is open yet.
 */
public class FoodComponentBeanDaoHelper {

    private FoodComponentBeanDao foodComponentBeanDao;

    private FoodComponentBeanDaoHelper() {
        DaoSession daoSession = FoodDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            FoodDatabaseLoader.init(MyApplication.getContext());
            daoSession = FoodDatabaseLoader.getDaoSession();
        }
        foodComponentBeanDao = daoSession.getFoodComponentBeanDao();
    }

    public static FoodComponentBeanDaoHelper getInstance() {
        return new FoodComponentBeanDaoHelper();
    }

    public void deleteAll() {
        foodComponentBeanDao.deleteAll();
    }

    /**
     * Stores the list in one transaction; a food with the id of a stored one replaces it.
     */
    public void addDataList(List<? extends FoodComponentBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        foodComponentBeanDao.insertOrReplaceInTx(new ArrayList<FoodComponentBean>(list));
    }

    public long getTotalCount() {
        return foodComponentBeanDao.queryBuilder().buildCount().count();
    }

    /**
     * One page of foods in stored order; page counts from 1.
     */
    public List<FoodComponentBean> getFoodList(int page, int size) {
        return foodComponentBeanDao.queryBuilder()
                .orderAsc(FoodComponentBeanDao.Properties.Id)
                .offset((page - 1) * size)
                .limit(size)
                .list();
    }
}
