/*
 * Maps StepOfMonthBean objects to rows of step_of_month for greenDAO's AbstractDao, which calls
 * these overrides while inserting, loading and updating. The ten columns share one order from id
 * to monthOfDate. Properties ordinals, CREATE TABLE columns and cursor offsets follow it, and each
 * bindValues index is its ordinal plus one. The static createTable and dropTable need no DAO
 * instance.
 */
package com.galrarel.kys.db.sport.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "step_of_month".
*/
public class StepOfMonthBeanDao extends AbstractDao<StepOfMonthBean, Long> {

    public static final String TABLENAME = "step_of_month";

    /**
     * Properties of entity StepOfMonthBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, key flag and column name. Id alone is the
         * key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Count = new Property(2, Integer.class, "count", false, "COUNT");
        public final static Property Kcal = new Property(3, Float.class, "kcal", false, "KCAL");
        public final static Property ValidKcal = new Property(4, Float.class, "validKcal", false, "VALID_KCAL");
        public final static Property Distance = new Property(5, Float.class, "distance", false, "DISTANCE");
        public final static Property ValidTime = new Property(6, Integer.class, "validTime", false, "VALID_TIME");
        public final static Property StarCount = new Property(7, Float.class, "starCount", false, "STAR_COUNT");
        public final static Property YearOfDate = new Property(8, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        /**
         * MonthOfDate has ordinal 9, so it is read at offset + 9 and bound at index 10. Inserting
         * a column means shifting all later ordinals, offsets and indices together.
         */
        public final static Property MonthOfDate = new Property(9, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
    };


    public StepOfMonthBeanDao(DaoConfig config) {
        super(config);
    }
    
    public StepOfMonthBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix is added only when ifNotExists is true. Without it, SQLite
        // fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids of deleted rows from being reused. Float fields map to REAL and
        // Integer fields to INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"step_of_month\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"COUNT\" INTEGER," + // // 2: count
                "\"KCAL\" REAL," + // // 3: kcal
                "\"VALID_KCAL\" REAL," + // // 4: validKcal
                "\"DISTANCE\" REAL," + // // 5: distance
                "\"VALID_TIME\" INTEGER," + // // 6: validTime
                "\"STAR_COUNT\" REAL," + // // 7: starCount
                "\"YEAR_OF_DATE\" INTEGER," + // // 8: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER);"); // 9: monthOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"step_of_month\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StepOfMonthBean entity) {
        // The statement is reused across entities. Clearing makes each null field bind as NULL
        // instead of keeping the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 NULL, so SQLite assigns a fresh rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
 
        Float kcal = entity.getKcal();
        if (kcal != null) {
            stmt.bindDouble(4, kcal);
        }
 
        Float validKcal = entity.getValidKcal();
        if (validKcal != null) {
            stmt.bindDouble(5, validKcal);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(6, distance);
        }
 
        Integer validTime = entity.getValidTime();
        if (validTime != null) {
            stmt.bindLong(7, validTime);
        }
 
        Float starCount = entity.getStarCount();
        if (starCount != null) {
            stmt.bindDouble(8, starCount);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            stmt.bindLong(9, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            stmt.bindLong(10, monthOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows these columns to sit after other columns in the same cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StepOfMonthBean readEntity(Cursor cursor, int offset) {
        // isNull is checked before each typed getter so that NULL columns come back as null rather
        // than as numbers.
        StepOfMonthBean entity = new StepOfMonthBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // kcal
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // validKcal
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // distance
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // validTime
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // starCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // yearOfDate
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // monthOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StepOfMonthBean entity, int offset) {
        // Reuses an existing instance and sets all ten fields, nulls included, from the same
        // offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setKcal(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setValidKcal(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setDistance(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setValidTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStarCount(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setYearOfDate(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMonthOfDate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StepOfMonthBean entity, long rowId) {
        // Stores the inserted row id on the entity so that getKey returns it for later updates and
        // deletes. Since _id is an INTEGER PRIMARY KEY, it equals the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StepOfMonthBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
