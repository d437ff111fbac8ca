/*
 * Creates and upgrades the train database through greenDAO's generated OpenHelper. It adds SQL
 * triggers so that after each insert into the train and train_of_day tables, the row's year, month
 * and day columns are filled from its date column. The day and train helpers query on those
 * columns, so the triggers must exist whenever those tables do.
 */
package com.galrarel.kys.db.train;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.galrarel.kys.db.train.dao.DaoMaster;
import com.galrarel.kys.db.train.dao.TrainBeanDao;
import com.galrarel.kys.db.train.dao.TrainOfDayBeanDao;
import com.galrarel.kys.db.train.dao.TrainOfMonthBeanDao;

public class TrainOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Only these two tables get triggers, so this class does not fill the year and month columns
     * of the month table.
     */
    String[] tableNames = new String[] { "train", "train_of_day" };

    public TrainOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables must exist before triggers that reference them can be created, so the generated
        // schema runs first.
        super.onCreate(db);
        for (String name : tableNames) {
            createTrigger(db, name);
        }
    }

    /**
     * 从 version1 升级到 version2
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled, and any other version pair leaves the
        // schema untouched.
        if (oldVersion == 1 && newVersion == 2) {
            MigrationHelper.migrate(db, TrainBeanDao.class, TrainOfDayBeanDao.class, TrainOfMonthBeanDao.class);
            // Migration rebuilds the tables, and dropping a table in SQLite also drops its
            // triggers, so the triggers are created again.
            for (String name : tableNames) {
                createTrigger(db, name);
            }
        }
    }

    private void createTrigger(SQLiteDatabase db, String tableName) {
        db.execSQL(yOfDateTriggerSql(tableName));
        db.execSQL(mOfDateTriggerSql(tableName));
        db.execSQL(dOfDateTriggerSql(tableName));
    }

    /**
     * strftime returns NULL for date text SQLite cannot parse, which leaves the column NULL and
     * keeps the row out of date-column queries. The triggers fire on INSERT only, so changing the
     * date through an update keeps the old value.
     */
    private String yOfDateTriggerSql(String tableName) {
        StringBuilder strb = new StringBuilder();
        strb.append("CREATE TRIGGER ")
                .append(tableName).append("_yOfDate\n")
                .append("AFTER INSERT\n").append("ON ").append(tableName).append("\n")
                .append("FOR EACH ROW").append("\nBEGIN\n")
                .append("UPDATE ").append(tableName)
                .append(" SET year_of_date = ")
                .append("strftime('%Y', new.date)")
                .append(" WHERE _id=new._id;\nEND;\n");
        return strb.toString();
    }

    private String mOfDateTriggerSql(String tableName) {
        StringBuilder strb = new StringBuilder();
        strb.append("CREATE TRIGGER ")
                .append(tableName).append("_mOfDate\n")
                .append("AFTER INSERT\n").append("ON ").append(tableName).append("\n")
                .append("FOR EACH ROW").append("\nBEGIN\n")
                .append("UPDATE ").append(tableName)
                .append(" SET month_of_date = ")
                .append("strftime('%m', new.date)")
                .append(" WHERE _id=new._id;\nEND;\n");
        return strb.toString();
    }

    private String dOfDateTriggerSql(String tableName) {
        StringBuilder strb = new StringBuilder();
        strb.append("CREATE TRIGGER ")
                .append(tableName).append("_dOfDate\n")
                .append("AFTER INSERT\n").append("ON ").append(tableName).append("\n")
                .append("FOR EACH ROW").append("\nBEGIN\n")
                .append("UPDATE ").append(tableName)
                .append(" SET day_of_date = ")
                .append("strftime('%d', new.date)")
                .append(" WHERE _id=new._id;\nEND;\n");
        return strb.toString();
    }

}
