/*
 * Creates and upgrades the diet SQLite schema through greenDAO and adds insert triggers to the
 * meal table. On create, the generated tables are built first. Then, for each name in tableNames,
 * three AFTER INSERT triggers fill year_of_date, month_of_date and day_of_date from the inserted
 * row's date using strftime. An upgrade to version 3 rebuilds the tables and then creates those
 * triggers again.
 */
package com.galrarel.kys.db.diet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.galrarel.kys.db.diet.dao.DaoMaster;
import com.galrarel.kys.db.diet.dao.FoodBeanDao;
import com.galrarel.kys.db.diet.dao.MealBeanDao;

public class DietOpenHelper extends DaoMaster.OpenHelper {
    /**
     * These are the tables that get the date-part triggers; each one needs _id and date columns
     * plus the three *_of_date columns.
     */
    String[] tableNames = new String[]{
            "meal"
    };

    public DietOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables must exist before the triggers that reference them are created.
        super.onCreate(db);
        for (String tableName: tableNames) {
            createTrigger(db, tableName);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps 1 to 2 and 2 to 3 are applied in order, so an upgrade may run several of them.
        if (oldVersion < 2 && newVersion >= 2) {
            // 为 FoodBean 添加单位字段
            String ALTER_FOOD_BEAN_ADD_UNITS = "ALTER TABLE food ADD COLUMN units TEXT";
            // A plain ALTER keeps the existing food rows, and units is NULL for them.
            db.execSQL(ALTER_FOOD_BEAN_ADD_UNITS);
        }
        if (oldVersion < 3 && newVersion >= 3) {
            // MigrationHelper rebuilds the meal and food tables to match the current DAO schemas
            // while copying rows across; dropping meal drops its triggers too.
            MigrationHelper.migrate(db, MealBeanDao.class, FoodBeanDao.class);
            for (String tableName: tableNames) {
                // Without this step, meals inserted after the upgrade would keep empty date-part
                // columns.
                createTrigger(db, tableName);
            }
        }
    }

    /**
     * CREATE TRIGGER without IF NOT EXISTS fails when the trigger already exists, so this runs
     * only right after the table has been built.
     */
    private void createTrigger(SQLiteDatabase db, String tableName) {
        db.execSQL(yOfDateTriggerSql(tableName));
        db.execSQL(mOfDateTriggerSql(tableName));
        db.execSQL(dOfDateTriggerSql(tableName));
    }

    private String createTimeTriggerSql(String tableName) {
        return "CREATE TRIGGER " + tableName + "_create_time\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET create_time = strftime('%s', 'now') WHERE _id=new._id;\n" +
                "END;\n";
    }

    private String yOfDateTriggerSql(String tableName) {
        // For a date stored as YYYY-MM-DD text, %Y takes the four-digit year; strftime yields NULL
        // when date is not in a format SQLite's date functions accept.
        return "CREATE TRIGGER " + tableName + "_yOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET year_of_date = strftime('%Y', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }

    private String mOfDateTriggerSql(String tableName) {
        // %m gives a two-digit month with a leading zero, so month 3 becomes '03'; the column's
        // type affinity decides whether it is stored as text or as an integer.
        return "CREATE TRIGGER " + tableName + "_mOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET month_of_date = strftime('%m', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }

    private String dOfDateTriggerSql(String tableName) {
        // %d gives the two-digit day of the month in the same way.
        return "CREATE TRIGGER " + tableName + "_dOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET day_of_date = strftime('%d', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }
}
