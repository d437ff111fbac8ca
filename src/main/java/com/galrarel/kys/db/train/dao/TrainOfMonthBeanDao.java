/*
 * Stores TrainOfMonthBean objects in the SQLite table "train_of_month" through greenDAO's
 * AbstractDao, with a Long row id as the key. createTable and dropTable manage the table.
 * bindValues writes an entity into a statement, readKey and readEntity rebuild one from a cursor
 * row, and updateKeyAfterInsert copies back the assigned id. These parts agree only through the
 * column order fixed by the Properties ordinals 0 to 7.
 */
package com.galrarel.kys.db.train.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "train_of_month".
*/
public class TrainOfMonthBeanDao extends AbstractDao<TrainOfMonthBean, Long> {

    /**
     * The same name appears as a literal in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "train_of_month";

    /**
     * Properties of entity TrainOfMonthBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal n is read at cursor offset + n and bound at parameter n + 1; MonthOfDate at
         * 7 binds at index 8. Only Id is the primary key, in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Count = new Property(2, Integer.class, "count", false, "COUNT");
        public final static Property Kcal = new Property(3, Float.class, "kcal", false, "KCAL");
        public final static Property TrainTime = new Property(4, Integer.class, "trainTime", false, "TRAIN_TIME");
        public final static Property TrainType = new Property(5, Integer.class, "trainType", false, "TRAIN_TYPE");
        /**
         * Year and month sit at 6 and 7 right after TrainType; this table has no day column.
         */
        public final static Property YearOfDate = new Property(6, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(7, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
    };


    public TrainOfMonthBeanDao(DaoConfig config) {
        super(config);
    }
    
    public TrainOfMonthBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes creation a no-op on a database that already has the table; with
        // false, execSQL throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id uses AUTOINCREMENT, so an insert without an id gets a fresh, increasing key.
        db.execSQL("CREATE TABLE " + constraint + "\"train_of_month\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"COUNT\" INTEGER," + // // 2: count
                "\"KCAL\" REAL," + // // 3: kcal
                "\"TRAIN_TIME\" INTEGER," + // // 4: trainTime
                "\"TRAIN_TYPE\" INTEGER," + // // 5: trainType
                "\"YEAR_OF_DATE\" INTEGER," + // // 6: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER);"); // 7: monthOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"train_of_month\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrainOfMonthBean entity) {
        // Because the statement can carry a previous entity's values, clearing it first is what
        // makes a skipped null field land as SQL NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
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
            // kcal is widened to double for the REAL column and narrowed back by getFloat on read.
            stmt.bindDouble(4, kcal);
        }
 
        Integer trainTime = entity.getTrainTime();
        if (trainTime != null) {
            stmt.bindLong(5, trainTime);
        }
 
        Integer trainType = entity.getTrainType();
        if (trainType != null) {
            stmt.bindLong(6, trainType);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            stmt.bindLong(7, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            // Index 8 is the final parameter, one for each of the eight columns.
            stmt.bindLong(8, monthOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id; getLong alone would give 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrainOfMonthBean readEntity(Cursor cursor, int offset) {
        // Reads eight columns from offset in Properties order. With offset 4, for instance, id is
        // column 4 and monthOfDate column 11. Each isNull check keeps NULL as null instead of 0.
        TrainOfMonthBean entity = new TrainOfMonthBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // kcal
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // trainTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // trainType
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // yearOfDate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // monthOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrainOfMonthBean entity, int offset) {
        // Refreshes an existing instance in place, replacing all eight fields, nulls included,
        // from the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setKcal(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setTrainTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTrainType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setYearOfDate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMonthOfDate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrainOfMonthBean entity, long rowId) {
        // Copies the insert's row id into the entity, so its key then addresses the row that was
        // just written.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrainOfMonthBean entity) {
        // Null for a null entity, and null for an entity whose id has not been set yet.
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
