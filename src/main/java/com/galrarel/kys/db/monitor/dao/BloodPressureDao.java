/*
 * Maps BloodPressure entities to the BLOOD_PRESSURE SQLite table through greenDAO's AbstractDao,
 * keyed by the Long "_id" column. The base class calls bindValues to fill insert and update
 * statements and updateKeyAfterInsert to copy the generated row id back into the entity. It calls
 * readKey and readEntity to rebuild objects from a cursor starting at a column offset. Eleven
 * columns share one fixed order across Properties, createTable, bindValues and both readEntity
 * methods, so any change must be applied to all of them.
 */
package com.galrarel.kys.db.monitor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BLOOD_PRESSURE".
*/
public class BloodPressureDao extends AbstractDao<BloodPressure, Long> {

    /**
     * The same name appears literally in createTable and dropTable, so it must be kept in step
     * with them by hand.
     */
    public static final String TABLENAME = "BLOOD_PRESSURE";

    /**
     * Properties of entity BloodPressure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal gives the zero-based cursor column relative to offset; the bind parameter is
         * the ordinal plus one, e.g. Dif at ordinal 5 is parameter 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Sys = new Property(2, Integer.class, "sys", false, "SYS");
        public final static Property Dia = new Property(3, Integer.class, "dia", false, "DIA");
        public final static Property Pul = new Property(4, Integer.class, "pul", false, "PUL");
        public final static Property Dif = new Property(5, Integer.class, "dif", false, "DIF");
        /**
         * Type comes after the four Integer readings, so its ordinal is 6 and the date parts shift
         * to 8 through 10.
         */
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Create_time = new Property(7, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property YearOfDate = new Property(8, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(9, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
        public final static Property DayOfDate = new Property(10, Integer.class, "dayOfDate", false, "DAY_OF_DATE");
    };


    public BloodPressureDao(DaoConfig config) {
        super(config);
    }
    
    public BloodPressureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // If ifNotExists is false and the table exists, SQLite raises an error; if true, an
        // existing table is left unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, inserting a NULL _id makes SQLite pick a larger id than any used
        // before, so ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_PRESSURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"SYS\" INTEGER," + // // 2: sys
                "\"DIA\" INTEGER," + // // 3: dia
                "\"PUL\" INTEGER," + // // 4: pul
                "\"DIF\" INTEGER," + // // 5: dif
                "\"TYPE\" INTEGER," + // // 6: type
                "\"CREATE_TIME\" INTEGER," + // // 7: create_time
                "\"YEAR_OF_DATE\" INTEGER," + // // 8: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER," + // // 9: monthOfDate
                "\"DAY_OF_DATE\" INTEGER);"); // 10: dayOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_PRESSURE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BloodPressure entity) {
        // The statement is reused, so clearing sets every parameter back to NULL; a null field is
        // then skipped below and stored as NULL instead of a stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Skipping a null id leaves parameter 1 as NULL, which makes SQLite generate the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Integer sys = entity.getSys();
        if (sys != null) {
            // Integers are widened to long for bindLong, e.g. sys 120 binds as 120L to parameter
            // 3.
            stmt.bindLong(3, sys);
        }
 
        Integer dia = entity.getDia();
        if (dia != null) {
            stmt.bindLong(4, dia);
        }
 
        Integer pul = entity.getPul();
        if (pul != null) {
            stmt.bindLong(5, pul);
        }
 
        Integer dif = entity.getDif();
        if (dif != null) {
            // dif is bound exactly as held in the entity; this method computes nothing from sys or
            // dia.
            stmt.bindLong(6, dif);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            // create_time is already a Long and goes to parameter 8, ordinal 7 plus one.
            stmt.bindLong(8, create_time);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            stmt.bindLong(9, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            stmt.bindLong(10, monthOfDate);
        }
 
        Integer dayOfDate = entity.getDayOfDate();
        if (dayOfDate != null) {
            stmt.bindLong(11, dayOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset is read; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodPressure readEntity(Cursor cursor, int offset) {
        // All indexes are relative to offset, e.g. with offset 5 id is read from column 5, type
        // from column 11 and dayOfDate from column 15. A NULL column becomes a null field.
        BloodPressure entity = new BloodPressure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sys
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dia
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // pul
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // dif
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // create_time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // yearOfDate
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // monthOfDate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // dayOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodPressure entity, int offset) {
        // Overwrites all eleven fields of the given instance in column order, setting a field to
        // null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSys(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDia(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPul(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDif(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreate_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setYearOfDate(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMonthOfDate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDayOfDate(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BloodPressure entity, long rowId) {
        // Writes the row id SQLite assigned, e.g. 30, into the entity so later updates and deletes
        // find that row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodPressure entity) {
        // A null entity yields null instead of an exception; an entity with an unset id also
        // yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class support updates to stored BloodPressure entities.
        return true;
    }
    
}
