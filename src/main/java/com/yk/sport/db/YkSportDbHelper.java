/*
 * Hands out a writable SQLite database from a single shared helper, which is rebuilt only when the
 * caller's application context differs from the one it was made with. The first
 * getWritableDatabase call runs onCreate, which builds both tables with unique keys whose
 * conflicts replace the stored row. The schema version is fixed at 1 and onUpgrade does nothing.
 */
package com.yk.sport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 器械和训练项目的本地库（yk_sport.db），保存服务端下发的器械信息，版本不变时复用
 */
class YkSportDbHelper extends SQLiteOpenHelper {

    /**
     * Both statics are read and written only inside the synchronized db method.
     */
    private static YkSportDbHelper helper;
    private static Context helperContext;

    /**
     * Synchronized so two threads cannot each build a helper at once.
     */
    static synchronized SQLiteDatabase db(Context context) {
        // Compared by reference; within one running app the application context is normally one
        // object, so the helper is built once and reused.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new YkSportDbHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    private YkSportDbHelper(Context context) {
        // Version 1 is passed here; raising it would call the empty onUpgrade and leave the tables
        // unchanged.
        super(context, "yk_sport.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gym_equipment (_id INTEGER PRIMARY KEY AUTOINCREMENT, location_device_id TEXT,"
                + " sub_device_id TEXT, equipment_id TEXT, equitment_type TEXT, equipment_name TEXT,"
                + " circle_coefficient REAL, formula_coefficient REAL, weigth TEXT,"
                + " UNIQUE (location_device_id, sub_device_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE train_project (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationid TEXT,"
                + " action_id TEXT, equitment_type TEXT, equipment_name TEXT, project_name TEXT, project_icon TEXT,"
                + " kcal_formula TEXT, count_unit INTEGER, formula_coefficient REAL, circle_coefficient REAL,"
                + " UNIQUE (locationid, action_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
