/*
 * Holds one process-wide greenDAO session for the diet database, opened per user by init and torn
 * down by reset. getDaoSession returns null until init has run, and again after reset.
 */
package com.galrarel.kys.db.diet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.kys.db.diet.dao.DaoMaster;
import com.galrarel.kys.db.diet.dao.DaoSession;
import com.galrarel.kys.utils.PathUtils;

import java.io.File;

/**
 * Desc: greenDao 初始化
 */
public class DietDatabaseLoader {
    private static final String DATABASE_NAME = "diet.db";

    private static DaoSession daoSession;

    public static void init(Context context, String phoneNum) {
        String userDatabaseDir = PathUtils.getUserDatabaseDir(context, phoneNum);
        // The bare name is used when no per-user directory is returned; the open helper then
        // places it in the app's default database location.
        String databasePath = DATABASE_NAME;
        if(!TextUtils.isEmpty(userDatabaseDir)) {
            databasePath = userDatabaseDir + File.separator + DATABASE_NAME;
        }
        DietOpenHelper dietOpenHelper = new DietOpenHelper(context, databasePath, null);
        // Opening the database for writing here runs DietOpenHelper's onCreate or onUpgrade before
        // the session is built.
        SQLiteDatabase db = dietOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }
    public static DaoSession getDaoSession() {
        return daoSession;
    }
    public static void reset() {
        if(daoSession != null) {
            // The database is closed before the identity scope is cleared, so a later init opens a
            // fresh connection.
            daoSession.getDatabase().close();
            daoSession.clear();
        }
        daoSession = null;
    }
}
