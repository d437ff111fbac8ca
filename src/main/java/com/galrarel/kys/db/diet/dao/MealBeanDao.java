/*
 * Maps MealBean to the meal table in seven columns, in one fixed order shared by the Properties
 * ordinals, CREATE TABLE, the bind indexes (ordinal plus one) and the cursor offsets. An insert
 * leaves the key to SQLite when the entity's id is null and writes the new row id back; updates
 * bind the same values. Reads turn each NULL column into a null field and every other column back
 * into a Long, String or Integer.
 */
package com.galrarel.kys.db.diet.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "meal".
*/
public class MealBeanDao extends AbstractDao<MealBean, Long> {

    public static final String TABLENAME = "meal";

    /**
     * Properties of entity MealBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Query builders name columns through these; Id maps to _id and the others to upper-case
         * column names, such as YEAR_OF_DATE for yearOfDate.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Upload = new Property(3, Integer.class, "upload", false, "UPLOAD");
        public final static Property YearOfDate = new Property(4, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(5, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
        public final static Property DayOfDate = new Property(6, Integer.class, "dayOfDate", false, "DAY_OF_DATE");
    };


    public MealBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MealBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing meal table; with false
        // it fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"meal\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"TYPE\" INTEGER," + // // 2: type
                "\"UPLOAD\" INTEGER," + // // 3: upload
                "\"YEAR_OF_DATE\" INTEGER," + // // 4: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER," + // // 5: monthOfDate
                "\"DAY_OF_DATE\" INTEGER);"); // 6: dayOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an exception; dropAllTables passes
        // its flag straight through.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"meal\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MealBean entity) {
        // Clears bindings left by the previous entity on this reused statement; without it, a null
        // date would keep the earlier meal's date.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert gets NULL for _id and SQLite picks
        // the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields bind through bindLong; the value widens, so type 2 is stored as the
            // integer 2.
            stmt.bindLong(3, type);
        }
 
        Integer upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(4, upload);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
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
        // Reads only the key column at offset, without building an entity; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MealBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset+6 in column order; for offset 3,
        // date is read from cursor column 4 and dayOfDate from column 9.
        MealBean entity = new MealBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // upload
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // yearOfDate
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // monthOfDate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // dayOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MealBean entity, int offset) {
        // Refills an existing entity in place from the same columns, overwriting every field
        // including id, with null for any NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpload(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setYearOfDate(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMonthOfDate(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDayOfDate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MealBean entity, long rowId) {
        // Writes the row id into the entity, so it can be updated or deleted by key right after
        // the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MealBean entity) {
        // Returns null both for a null entity and for one whose id is still null.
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
