/*
 * Opens one process-wide greenDAO session over the sport SQLite database and hands it to every
 * caller. init builds the file path from the directory PathUtils gives for the uid and opens it
 * writable through SportOpenHelper, which creates or migrates the tables. It then stores the
 * session in a static field. getDaoSession returns that field, which is null before init and after
 * reset; reset closes the database so a later init can open a different uid's file.
 */
package com.galrarel.kys.db.sport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.kys.db.sport.dao.DaoMaster;
import com.galrarel.kys.db.sport.dao.DaoSession;
import com.galrarel.kys.utils.PathUtils;

import java.io.File;

public class SportDatabaseLoader {
    public static final String DATABASE_NAME = "sport.db";
    /**
     * Shared by all DAO helpers; written under the class lock in init, but read without it in
     * getDaoSession.
     */
    private static DaoSession daoSession;

    public static synchronized void init(Context context, String uid) {
        // A thread that waited here while another opened the database keeps that session.
        if (daoSession != null) {
            return;
        }
        String databaseDir = PathUtils.getUserDatabaseDir(context, uid);
        // When the directory is null or empty, the bare "sport.db" is passed, and the Android open
        // helper places it in the app's default databases folder.
        String databasePath = DATABASE_NAME;
        if (!TextUtils.isEmpty(databaseDir)) {
            databasePath = databaseDir + File.separator + DATABASE_NAME;
        }
        SportOpenHelper helper = new SportOpenHelper(context, databasePath, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Closes the database, then empties the session's identity cache, so no cached entity outlives
     * the closed file.
     */
    public static void reset() {
        if (daoSession != null) {
            daoSession.getDatabase().close();
            daoSession.clear();
        }
        daoSession = null;
    }
}
