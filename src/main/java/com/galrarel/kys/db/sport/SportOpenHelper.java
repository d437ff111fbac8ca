/*
 * Extends the generated greenDAO open helper so the step and step_of_day tables get triggers.
 * After each insert, these triggers copy the year, month and day of the row's date into separate
 * columns. onCreate lets the superclass build the tables and then adds three triggers per table.
 * onUpgrade acts only on a move from version 1 to 2, where it migrates the three bean tables and
 * then recreates the triggers; any other version pair leaves the schema unchanged.
 */
package com.galrarel.kys.db.sport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.galrarel.kys.db.sport.dao.DaoMaster;
import com.galrarel.kys.db.sport.dao.StepBeanDao;
import com.galrarel.kys.db.sport.dao.StepOfDayBeanDao;
import com.galrarel.kys.db.sport.dao.StepOfMonthBeanDao;

public class SportOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Only these two tables get date triggers, so the step_of_month table's date columns are never
     * filled by SQL here.
     */
    String[] tableNames = {"step", "step_of_day"};

    public SportOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables must exist before CREATE TRIGGER can name them, so the superclass call has to
        // come first.
        super.onCreate(db);
        for (String tableName : tableNames) {
            createTrigger(db, tableName);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            // The migration rebuilds the tables, and SQLite drops a table's triggers along with
            // it, so the triggers are created again afterwards.
            MigrationHelper.migrate(db, StepBeanDao.class, StepOfDayBeanDao.class, StepOfMonthBeanDao.class);
            for (String tableName : tableNames) {
                createTrigger(db, tableName);
            }
        }
    }


    // Insert triggers that fill the year/month/day columns from the row's date.
    private void createTrigger(SQLiteDatabase db, String tableName) {
        // Trigger names are the table name plus a fixed suffix, and CREATE TRIGGER without IF NOT
        // EXISTS fails on a name already in use, so this may run only on tables that have no such
        // triggers yet.
        db.execSQL(yOfDateTriggerSql(tableName));
        db.execSQL(mOfDateTriggerSql(tableName));
        db.execSQL(dOfDateTriggerSql(tableName));
    }

    private String yOfDateTriggerSql(String tableName) {
        // The update finds the just-inserted row by _id after the insert. INSERT OR REPLACE also
        // fires it, so replaced rows get fresh values. If date is not in a form SQLite's date
        // functions accept, strftime yields NULL and the column stays NULL.
        return "CREATE TRIGGER " + tableName + "_yOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET year_of_date = strftime('%Y', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }

    private String mOfDateTriggerSql(String tableName) {
        // '%m' yields a zero-padded two-digit month counted from 1, such as 03 for the third
        // month.
        return "CREATE TRIGGER " + tableName + "_mOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET month_of_date = strftime('%m', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }

    private String dOfDateTriggerSql(String tableName) {
        // '%d' yields the zero-padded day of the month, 01 to 31.
        return "CREATE TRIGGER " + tableName + "_dOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + tableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + tableName + " SET day_of_date = strftime('%d', new.date) WHERE _id=new._id;\n" +
                "END;\n";
    }

}
