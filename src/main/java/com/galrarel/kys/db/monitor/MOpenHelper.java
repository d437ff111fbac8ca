/*
 * Builds and upgrades the monitor database from greenDAO's generated schema, and adds four AFTER
 * INSERT triggers to each of nine measurement tables. The triggers fill in a creation time and the
 * year, month and day of the row's date. onCreate lets the parent create the tables before it adds
 * the triggers. onUpgrade runs version steps that add or migrate tables, and it adds the triggers
 * again to each table it creates or rebuilds.
 */
package com.galrarel.kys.db.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.galrarel.kys.db.monitor.dao.BalanceDao;
import com.galrarel.kys.db.monitor.dao.BloodGlucoseDao;
import com.galrarel.kys.db.monitor.dao.BloodPressureDao;
import com.galrarel.kys.db.monitor.dao.BodyFatDao;
import com.galrarel.kys.db.monitor.dao.CholesterolDao;
import com.galrarel.kys.db.monitor.dao.DaoMaster;
import com.galrarel.kys.db.monitor.dao.GripStrengthDao;
import com.galrarel.kys.db.monitor.dao.UricAcidDao;
import com.galrarel.kys.db.monitor.dao.VitalCapacityDao;
import com.galrarel.kys.db.monitor.dao.WaistHeightDao;

public class MOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Positions matter, because onUpgrade refers to uric_acid and cholesterol as entries 7 and 8,
     * so reordering this array changes which tables get triggers there.
     */
    String[] tableNames = {"Blood_Pressure", "Body_Fat", "blood_glucose", "waist_height", "grip_strength", "vital_capacity", "balance", "uric_acid", "cholesterol"};

    public MOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        for (String tableName : tableNames) {
            createTrigger(db, tableName);
        }
    }

    private void createTrigger(SQLiteDatabase db, String tableName) {
        db.execSQL(createTimeTriggerSql(tableName));
        db.execSQL(yOfDateTriggerSql(tableName));
        db.execSQL(mOfDateTriggerSql(tableName));
        db.execSQL(dOfDateTriggerSql(tableName));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs whenever the upgrade crosses its target version, so an upgrade that skips
        // versions still applies every step in order.
        if (oldVersion < 2 && newVersion >= 2) {
            // The true flag makes table creation skip a table that already exists.
            UricAcidDao.createTable(db, true);
            createTrigger(db, tableNames[7]);
            CholesterolDao.createTable(db, true);
            createTrigger(db, tableNames[8]);
        }

        // For example, an upgrade from 1 to 5 runs the version 2 step and then this one, while an
        // upgrade from 3 to 5 runs only this one.
        if (oldVersion < 5 && newVersion >= 5) {
            // migrate rebuilds these tables to match the current schema, and SQLite drops a
            // table's triggers along with the table, so the loop below creates all nine sets
            // again. The loop runs after migrate has finished, so the rows it copied back keep
            // their stored values.
            MigrationHelper.migrate(db,
                    BloodPressureDao.class,
                    BodyFatDao.class,
                    BloodGlucoseDao.class,
                    WaistHeightDao.class,
                    GripStrengthDao.class,
                    VitalCapacityDao.class,
                    BalanceDao.class,
                    UricAcidDao.class,
                    CholesterolDao.class);

            for (String tableName : tableNames) {
                createTrigger(db, tableName);
            }
        }
    }

    private String createTimeTriggerSql(String TableName) {
        // create_time becomes the insert moment in Unix seconds, and the new row is matched by
        // _id. The statement has no IF NOT EXISTS, so it may run only when the table has no
        // trigger of this name.
        String triggerSql = "CREATE TRIGGER " + TableName + "_create_time\n" +
                "AFTER INSERT\n" +
                "ON " + TableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + TableName + " SET create_time = strftime('%s', 'now') WHERE _id=new._id;\n" +
                "END;\n";
        return triggerSql;
    }

    private String yOfDateTriggerSql(String TableName) {
        // strftime returns NULL when new.date is not in a form that SQLite's date functions
        // accept, so year_of_date stays NULL for such rows. The month and day triggers below
        // behave the same way with %m and %d.
        String triggerSql = "CREATE TRIGGER " + TableName + "_yOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + TableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + TableName + " SET year_of_date = strftime('%Y', new.date) WHERE _id=new._id;\n" +
                "END;\n";
        return triggerSql;
    }

    private String mOfDateTriggerSql(String TableName) {
        String triggerSql = "CREATE TRIGGER " + TableName + "_mOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + TableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + TableName + " SET month_of_date = strftime('%m', new.date) WHERE _id=new._id;\n" +
                "END;\n";
        return triggerSql;
    }

    private String dOfDateTriggerSql(String TableName) {
        String triggerSql = "CREATE TRIGGER " + TableName + "_dOfDate\n" +
                "AFTER INSERT\n" +
                "ON " + TableName + "\n" +
                "FOR EACH ROW\n" +
                "BEGIN\n" +
                "UPDATE " + TableName + " SET day_of_date = strftime('%d', new.date) WHERE _id=new._id;\n" +
                "END;\n";
        return triggerSql;
    }
}
