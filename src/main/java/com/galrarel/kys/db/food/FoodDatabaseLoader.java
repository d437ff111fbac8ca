package com.galrarel.kys.db.food;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrarel.kys.db.food.dao.DaoMaster;
import com.galrarel.kys.db.food.dao.DaoSession;

/**
 * Holds the DaoSession of the food table. Unlike the other databases it is one file shared by
 * every user, in the app's default database folder.
 */
public class FoodDatabaseLoader {
    private static final String DATABASE_NAME = "food.db";

    private static DaoSession daoSession;

    public static void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
