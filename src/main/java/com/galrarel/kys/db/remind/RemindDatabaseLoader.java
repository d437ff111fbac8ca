package com.galrarel.kys.db.remind;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.kys.db.remind.dao.DaoMaster;
import com.galrarel.kys.db.remind.dao.DaoSession;
import com.galrarel.kys.utils.PathUtils;

import java.io.File;

/**
 * Holds one process-wide DaoSession for the current user's reminders. getDaoSession returns null
 * until init has run, and again after reset.
 */
public class RemindDatabaseLoader {
    private static final String DATABASE_NAME = "remind.db";

    private static DaoSession daoSession;

    public static void init(Context context, String uid) {
        String databaseDir = PathUtils.getUserDatabaseDir(context, uid);
        String databasePath = DATABASE_NAME;
        if (!TextUtils.isEmpty(databaseDir)) {
            databasePath = databaseDir + File.separator + DATABASE_NAME;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, databasePath, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Closes the database and clears the session's entity cache. The next helper opens the
     * database of whoever is logged in then.
     */
    public static void reset() {
        if (daoSession != null) {
            daoSession.getDatabase().close();
            daoSession.clear();
        }
        daoSession = null;
    }
}
