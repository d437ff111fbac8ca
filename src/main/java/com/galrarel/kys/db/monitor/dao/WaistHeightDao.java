/*
 * Converts WaistHeight objects to and from WAIST_HEIGHT rows for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, loads and queries. Each column keeps one position everywhere:
 * its Properties ordinal, its place in createTable, its bind index in bindValues and its cursor
 * position in readEntity. The bind index is the ordinal plus one, and the cursor position is the
 * offset plus the ordinal. After an insert, updateKeyAfterInsert stores the row id in the entity.
 */
package com.galrarel.kys.db.monitor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "WAIST_HEIGHT".
*/
public class WaistHeightDao extends AbstractDao<WaistHeight, Long> {

    public static final String TABLENAME = "WAIST_HEIGHT";

    /**
     * Properties of entity WaistHeight.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        /**
         * Height and Waist take ordinals 2 and 3 and are both Float, so swapping their order in
         * one place but not the others would silently exchange the two values.
         */
        public final static Property Height = new Property(2, Float.class, "height", false, "HEIGHT");
        public final static Property Waist = new Property(3, Float.class, "waist", false, "WAIST");
        public final static Property Create_time = new Property(4, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property YearOfDate = new Property(5, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(6, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
        public final static Property DayOfDate = new Property(7, Integer.class, "dayOfDate", false, "DAY_OF_DATE");
    };


    public WaistHeightDao(DaoConfig config) {
        super(config);
    }
    
    public WaistHeightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // For example, createTable(db, true) runs CREATE TABLE IF NOT EXISTS "WAIST_HEIGHT" (...),
        // so it can run again safely, while createTable(db, false) fails if the table already
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "\"WAIST_HEIGHT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"HEIGHT\" REAL," + // // 2: height
                "\"WAIST\" REAL," + // // 3: waist
                "\"CREATE_TIME\" INTEGER," + // // 4: create_time
                "\"YEAR_OF_DATE\" INTEGER," + // // 5: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER," + // // 6: monthOfDate
                "\"DAY_OF_DATE\" INTEGER);"); // 7: dayOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WAIST_HEIGHT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WaistHeight entity) {
        // Bindings persist on a reused statement, so this reset is what makes a null height or
        // waist save as NULL instead of an older value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Float height = entity.getHeight();
        if (height != null) {
            // Bind index 3 is ordinal 2 plus one; the float widens exactly to double, so 170.5f is
            // stored and read back as 170.5f.
            stmt.bindDouble(3, height);
        }
 
        Float waist = entity.getWaist();
        if (waist != null) {
            stmt.bindDouble(4, waist);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(5, create_time);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            // The date parts fill indexes 6 to 8; an Integer such as 12 widens to the long 12 for
            // bindLong.
            stmt.bindLong(6, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            stmt.bindLong(7, monthOfDate);
        }
 
        Integer dayOfDate = entity.getDayOfDate();
        if (dayOfDate != null) {
            stmt.bindLong(8, dayOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WaistHeight readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor; with offset 0, height is
        // column 2 and waist is column 3.
        WaistHeight entity = new WaistHeight( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // height
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // waist
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // create_time
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // yearOfDate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // monthOfDate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // dayOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WaistHeight entity, int offset) {
        // Updates an existing object from the row and replaces every field, with NULL columns
        // setting the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeight(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setWaist(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setCreate_time(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setYearOfDate(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMonthOfDate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDayOfDate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WaistHeight entity, long rowId) {
        // Copies the assigned rowId into the entity so the in-memory object and its row share the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WaistHeight entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity can be changed through its setters, which this DAO relies on to
        // set keys and to refill existing instances.
        return true;
    }
    
}
