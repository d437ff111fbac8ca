/*
 * Holds the one DaoSession shared by all the train helpers. init opens train.db under a user's
 * directory and builds the session, getDaoSession hands it out, and reset closes it so that a
 * later init can open the file again, possibly for another uid.
 */
package com.galrarel.kys.db.train;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.kys.db.train.dao.DaoMaster;
import com.galrarel.kys.db.train.dao.DaoSession;
import com.galrarel.kys.utils.PathUtils;

import java.io.File;

public class TrainDatabaseLoader {

    public static final String DATABASE_NAME = "train.db";

    private static DaoSession daoSession;

    public static synchronized void init(Context context, String uid) {
        // A thread that waited here while another opened the database keeps that session.
        if (daoSession != null) {
            return;
        }
        String dbPath = PathUtils.getUserDatabaseDir(context, uid);
        // With no user directory the bare name is used, which SQLiteOpenHelper places in the app's
        // default database folder.
        if (!TextUtils.isEmpty(dbPath)) {
            dbPath = dbPath + File.separator + DATABASE_NAME;
        } else {
            dbPath = DATABASE_NAME;
        }
        TrainOpenHelper helper =
                new TrainOpenHelper(
                        context,
                        dbPath,
                        null
                );
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster =  new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void reset() {
        if (daoSession != null) {
            SQLiteDatabase db = daoSession.getDatabase();
            db.close();
            daoSession.clear();

        }
        // Clearing the field lets the next helper constructor call init again.
        daoSession = null;
    }
}
