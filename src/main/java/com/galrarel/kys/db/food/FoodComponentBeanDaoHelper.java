package com.galrarel.kys.db.food;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.db.food.dao.DaoSession;
import com.galrarel.kys.db.food.dao.FoodComponentBean;
import com.galrarel.kys.db.food.dao.FoodComponentBeanDao;
import com.galrarel.kys.model.FoodModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the local food table, the copy of the server's food list. Every method does
 * nothing, or returns null or zero, when the DAO is missing.
 */
public class FoodComponentBeanDaoHelper {

    private FoodComponentBeanDao foodComponentBeanDao;

    private FoodComponentBeanDaoHelper() {
        DaoSession daoSession = FoodDatabaseLoader.getDaoSession();
        if (null == daoSession) {// 为空时重新加载
            FoodDatabaseLoader.init(MyApplication.getContext());
            daoSession = FoodDatabaseLoader.getDaoSession();
        }
        foodComponentBeanDao = daoSession.getFoodComponentBeanDao();
    }

    public static FoodComponentBeanDaoHelper getInstance() {
        return new FoodComponentBeanDaoHelper();
    }

    public void deleteAll() {
        if (null != foodComponentBeanDao) {
            foodComponentBeanDao.deleteAll();
        }
    }

    /**
     * Adds the foods in one transaction; each gets a new local id.
     */
    public void addDataList(List<FoodModel> list) {
        if (null != foodComponentBeanDao && null != list) {
            foodComponentBeanDao.insertInTx(new ArrayList<FoodComponentBean>(list));
        }
    }

    public long getTotalCount() {
        if (null != foodComponentBeanDao) {
            return foodComponentBeanDao.count();
        }
        return 0;
    }

    /**
     * One page of foods in table order; page counts from 1.
     */
    public List<FoodComponentBean> getFoodList(int page, int size) {
        if (null != foodComponentBeanDao) {
            return foodComponentBeanDao.queryBuilder()
                    .orderAsc(FoodComponentBeanDao.Properties.Id)
                    .offset((page - 1) * size)
                    .limit(size)
                    .list();
        }
        return null;
    }
}
