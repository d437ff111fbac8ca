/*
 * Converts UricAcid objects to and from URIC_ACID rows for greenDAO's AbstractDao, which prepares
 * statements, runs queries and calls these hooks. Each column has one ordinal, and Properties
 * declares it. createTable lists the column in that position, bindValues binds it at the ordinal
 * plus one, and readEntity reads it at the cursor offset plus the ordinal. An insert binds the
 * entity, then updateKeyAfterInsert writes the assigned row id back into it.
 */
package com.galrarel.kys.db.monitor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "URIC_ACID".
*/
public class UricAcidDao extends AbstractDao<UricAcid, Long> {

    public static final String TABLENAME = "URIC_ACID";

    /**
     * Properties of entity UricAcid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the column order in createTable; adding a column means a new
         * ordinal here, a new bind index and a new cursor read.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Value = new Property(2, Float.class, "value", false, "VALUE");
        public final static Property Create_time = new Property(3, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property YearOfDate = new Property(4, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(5, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
        public final static Property DayOfDate = new Property(6, Integer.class, "dayOfDate", false, "DAY_OF_DATE");
    };


    public UricAcidDao(DaoConfig config) {
        super(config);
    }
    
    public UricAcidDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VALUE is REAL and the Integer and Long fields are INTEGER; SQLite stores both integer
        // kinds the same way, so only the Java type decides whether getInt or getLong reads them
        // back.
        db.execSQL("CREATE TABLE " + constraint + "\"URIC_ACID\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"VALUE\" REAL," + // // 2: value
                "\"CREATE_TIME\" INTEGER," + // // 3: create_time
                "\"YEAR_OF_DATE\" INTEGER," + // // 4: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER," + // // 5: monthOfDate
                "\"DAY_OF_DATE\" INTEGER);"); // 6: dayOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"URIC_ACID\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UricAcid entity) {
        // The statement may be reused, so clearing matters: without it a null field would keep the
        // value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id is left unbound, so SQLite assigns a new AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Float value = entity.getValue();
        if (value != null) {
            // The Float widens to double for bindDouble; 6.3f becomes 6.300000190734863, which
            // getFloat narrows back to exactly 6.3f.
            stmt.bindDouble(3, value);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(4, create_time);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            // Integer fields widen to long for bindLong; bind indexes 5 to 7 are ordinals 4 to 6
            // plus one.
            stmt.bindLong(5, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            stmt.bindLong(6, monthOfDate);
        }
 
        Integer dayOfDate = entity.getDayOfDate();
        if (dayOfDate != null) {
            stmt.bindLong(7, dayOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, so the key is at
        // offset plus 0; a NULL _id returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UricAcid readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the seven columns starting at offset. Each NULL column becomes
        // a null field instead of whatever number the cursor would report.
        UricAcid entity = new UricAcid( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // create_time
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // yearOfDate
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // monthOfDate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // dayOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UricAcid entity, int offset) {
        // Overwrites every field of an existing instance, and sets a field to null where the row
        // holds NULL, so earlier values do not survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setCreate_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setYearOfDate(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMonthOfDate(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDayOfDate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UricAcid entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UricAcid entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because UricAcid has setters, which updateKeyAfterInsert and the in-place
        // readEntity need in order to change an instance after it exists.
        return true;
    }
    
}
