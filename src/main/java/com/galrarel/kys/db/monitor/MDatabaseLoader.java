/*
 * Keeps the single greenDAO session for the per-user monitor database in static fields shared by
 * all the helpers. init opens the database file once and creates the session, reset closes it, and
 * a later init can open it again, possibly for another uid.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.kys.db.monitor.dao.DaoMaster;
import com.galrarel.kys.db.monitor.dao.DaoSession;
import com.galrarel.kys.utils.PathUtils;

import java.io.File;

public class MDatabaseLoader {
    /**
     * File name, placed in the user's database directory when there is one.
     */
    private static final String DATABASE_NAME = "monitor.db";


    private static DaoSession daoSession;

    private static MOpenHelper openHelper;

    /**
     * Synchronized with reset, so opening and closing never overlap.
     */
    public static synchronized void init(Context context, String uid) {
        // A thread that waited here while another opened the database keeps that session.
        if (daoSession != null) {
            return;
        }
        String uidDatabaseDir = PathUtils.getUserDatabaseDir(context, uid);
        String databasePath = DATABASE_NAME;
        // With no user directory, the bare name is passed and SQLiteOpenHelper places the file in
        // the app's default database directory.
        if (!TextUtils.isEmpty(uidDatabaseDir)) {
            databasePath = uidDatabaseDir + File.separator + DATABASE_NAME;
        }
        openHelper = new MOpenHelper(context, databasePath, null);
        // Opens the file right away, so open or upgrade errors surface inside init.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Not synchronized; null before init and after reset.
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static synchronized void reset() {
        // The session is cleared before the helper is closed, so init sees null and opens again.
        daoSession = null;
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

}
