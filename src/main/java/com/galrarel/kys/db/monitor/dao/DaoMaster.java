/*
 * Registers the ten table DAOs of schema version 5, creates or drops all their tables, and hands
 * out DaoSession objects. The constructor records a DaoConfig for each DAO class in the base
 * class's daoConfigMap, and each new session clones those configs. A DaoMaster must therefore be
 * built on an open database before any session exists. OpenHelper ties the schema version to
 * Android's database open and creation step.
 */
package com.galrarel.kys.db.monitor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on databases created
     * with a lower number.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BloodPressureDao.createTable(db, ifNotExists);
        BodyFatDao.createTable(db, ifNotExists);
        BloodGlucoseDao.createTable(db, ifNotExists);
        WaistHeightDao.createTable(db, ifNotExists);
        GripStrengthDao.createTable(db, ifNotExists);
        VitalCapacityDao.createTable(db, ifNotExists);
        BalanceDao.createTable(db, ifNotExists);
        UricAcidDao.createTable(db, ifNotExists);
        CholesterolDao.createTable(db, ifNotExists);
        LatestBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BloodPressureDao.dropTable(db, ifExists);
        BodyFatDao.dropTable(db, ifExists);
        BloodGlucoseDao.dropTable(db, ifExists);
        WaistHeightDao.dropTable(db, ifExists);
        GripStrengthDao.dropTable(db, ifExists);
        VitalCapacityDao.dropTable(db, ifExists);
        BalanceDao.dropTable(db, ifExists);
        UricAcidDao.dropTable(db, ifExists);
        CholesterolDao.dropTable(db, ifExists);
        LatestBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because SQLiteOpenHelper requires onUpgrade, which a subclass must supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // IF NOT EXISTS is omitted because onCreate runs only for a newly created database,
            // where no table exists yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BloodPressureDao.class);
        registerDaoClass(BodyFatDao.class);
        registerDaoClass(BloodGlucoseDao.class);
        registerDaoClass(WaistHeightDao.class);
        registerDaoClass(GripStrengthDao.class);
        registerDaoClass(VitalCapacityDao.class);
        registerDaoClass(BalanceDao.class);
        registerDaoClass(UricAcidDao.class);
        registerDaoClass(CholesterolDao.class);
        registerDaoClass(LatestBeanDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to a session-scoped identity cache, so loading the same key twice within the
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
