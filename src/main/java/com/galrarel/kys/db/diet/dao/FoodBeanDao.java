/*
 * Maps FoodBean to the food table: createTable and dropTable shape the table, bindValues writes an
 * entity into an insert or update statement, and the two readEntity methods rebuild one from a
 * cursor row. The Properties ordinals, the cursor offsets and the statement bind indexes (ordinal
 * plus one) all follow one column order, so a new column has to take the same position in each of
 * them.
 */
package com.galrarel.kys.db.diet.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "food".
*/
public class FoodBeanDao extends AbstractDao<FoodBean, Long> {

    public static final String TABLENAME = "food";

    /**
     * Properties of entity FoodBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to column _id; the third argument names the Java
         * property and the last one the SQL column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Meal_id = new Property(1, Long.class, "meal_id", false, "MEAL_ID");
        public final static Property Units = new Property(2, String.class, "units", false, "UNITS");
    };


    public FoodBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FoodBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"food\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"MEAL_ID\" INTEGER," + // // 1: meal_id
                "\"UNITS\" TEXT);"); // 2: units
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"food\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FoodBean entity) {
        // The statement is reused across entities, so clearing it first keeps a null field from
        // inheriting the previous entity's value; an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next AUTOINCREMENT key and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long meal_id = entity.getMeal_id();
        if (meal_id != null) {
            stmt.bindLong(2, meal_id);
        }
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(3, units);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FoodBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin: 0 for a plain query,
        // further right when the entity sits inside a wider row.
        FoodBean entity = new FoodBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // meal_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // units
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FoodBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeal_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUnits(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FoodBean entity, long rowId) {
        // Writes the row id that SQLite assigned into the entity, so a FoodBean saved with a null
        // id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FoodBean entity) {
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
