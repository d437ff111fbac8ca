/*
 * Maps BodyFat entities to the BODY_FAT SQLite table through greenDAO's AbstractDao, keyed by the
 * Long "_id" column. The base class calls bindValues to fill insert and update statements and
 * updateKeyAfterInsert to write the generated row id into the entity. It calls readKey and
 * readEntity to load rows from a cursor at a column offset. Fifteen columns share one fixed order
 * across Properties, createTable, bindValues and both readEntity methods, so a new or moved column
 * must be changed in all five places.
 */
package com.galrarel.kys.db.monitor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BODY_FAT".
*/
public class BodyFatDao extends AbstractDao<BodyFat, Long> {

    /**
     * createTable and dropTable spell this name out themselves, so renaming the table means
     * editing them as well.
     */
    public static final String TABLENAME = "BODY_FAT";

    /**
     * Properties of entity BodyFat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * An ordinal n is read from cursor column offset + n and bound to statement parameter n +
         * 1; e.g. Basal_metabolism at ordinal 9 uses parameter 10. Id is the only primary-key
         * property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Weight = new Property(2, Float.class, "weight", false, "WEIGHT");
        public final static Property Bmi = new Property(3, Float.class, "bmi", false, "BMI");
        public final static Property Body_fat = new Property(4, Float.class, "body_fat", false, "BODY_FAT");
        public final static Property Visceral_fat = new Property(5, Float.class, "visceral_fat", false, "VISCERAL_FAT");
        public final static Property Muscle = new Property(6, Float.class, "muscle", false, "MUSCLE");
        /**
         * The column name has a double underscore because the property name bone_Mineral combines
         * an underscore with a capital letter; raw SQL and QueryBuilder code must use
         * BONE__MINERAL exactly.
         */
        public final static Property Bone_Mineral = new Property(7, Float.class, "bone_Mineral", false, "BONE__MINERAL");
        public final static Property Body_water = new Property(8, Float.class, "body_water", false, "BODY_WATER");
        public final static Property Basal_metabolism = new Property(9, Float.class, "basal_metabolism", false, "BASAL_METABOLISM");
        /**
         * Type follows the eight Float readings, which pushes create_time and the date parts to
         * ordinals 11 through 14.
         */
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property Create_time = new Property(11, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property YearOfDate = new Property(12, Integer.class, "yearOfDate", false, "YEAR_OF_DATE");
        public final static Property MonthOfDate = new Property(13, Integer.class, "monthOfDate", false, "MONTH_OF_DATE");
        public final static Property DayOfDate = new Property(14, Integer.class, "dayOfDate", false, "DAY_OF_DATE");
    };


    public BodyFatDao(DaoConfig config) {
        super(config);
    }
    
    public BodyFatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if BODY_FAT already exists; with true, an
        // existing table is kept even if its columns differ.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes a NULL _id on insert receive a new increasing row id, and ids freed
        // by deletes are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"BODY_FAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"DATE\" TEXT," + // // 1: date
                "\"WEIGHT\" REAL," + // // 2: weight
                "\"BMI\" REAL," + // // 3: bmi
                "\"BODY_FAT\" REAL," + // // 4: body_fat
                "\"VISCERAL_FAT\" REAL," + // // 5: visceral_fat
                "\"MUSCLE\" REAL," + // // 6: muscle
                "\"BONE__MINERAL\" REAL," + // // 7: bone_Mineral
                "\"BODY_WATER\" REAL," + // // 8: body_water
                "\"BASAL_METABOLISM\" REAL," + // // 9: basal_metabolism
                "\"TYPE\" INTEGER," + // // 10: type
                "\"CREATE_TIME\" INTEGER," + // // 11: create_time
                "\"YEAR_OF_DATE\" INTEGER," + // // 12: yearOfDate
                "\"MONTH_OF_DATE\" INTEGER," + // // 13: monthOfDate
                "\"DAY_OF_DATE\" INTEGER);"); // 14: dayOfDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // If ifExists is false and the table is missing, SQLite reports an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BODY_FAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BodyFat entity) {
        // Clearing returns every parameter to NULL before binding, so any null field skipped below
        // is written as NULL rather than keeping a value left over from the last entity bound to
        // this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id inserts NULL, so SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Float weight = entity.getWeight();
        if (weight != null) {
            // Each Float is widened to double, e.g. weight 70.5f binds 70.5 to parameter 3; the
            // value comes back as a float through getFloat in readEntity.
            stmt.bindDouble(3, weight);
        }
 
        Float bmi = entity.getBmi();
        if (bmi != null) {
            stmt.bindDouble(4, bmi);
        }
 
        Float body_fat = entity.getBody_fat();
        if (body_fat != null) {
            stmt.bindDouble(5, body_fat);
        }
 
        Float visceral_fat = entity.getVisceral_fat();
        if (visceral_fat != null) {
            stmt.bindDouble(6, visceral_fat);
        }
 
        Float muscle = entity.getMuscle();
        if (muscle != null) {
            stmt.bindDouble(7, muscle);
        }
 
        Float bone_Mineral = entity.getBone_Mineral();
        if (bone_Mineral != null) {
            // bone_Mineral goes to parameter 8, matching the BONE__MINERAL position in
            // createTable.
            stmt.bindDouble(8, bone_Mineral);
        }
 
        Float body_water = entity.getBody_water();
        if (body_water != null) {
            stmt.bindDouble(9, body_water);
        }
 
        Float basal_metabolism = entity.getBasal_metabolism();
        if (basal_metabolism != null) {
            stmt.bindDouble(10, basal_metabolism);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // type is widened to long and bound to parameter 11, ordinal 10 plus one.
            stmt.bindLong(11, type);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(12, create_time);
        }
 
        Integer yearOfDate = entity.getYearOfDate();
        if (yearOfDate != null) {
            stmt.bindLong(13, yearOfDate);
        }
 
        Integer monthOfDate = entity.getMonthOfDate();
        if (monthOfDate != null) {
            stmt.bindLong(14, monthOfDate);
        }
 
        Integer dayOfDate = entity.getDayOfDate();
        if (dayOfDate != null) {
            // dayOfDate is the last column, so its parameter index 15 equals the total column
            // count.
            stmt.bindLong(15, dayOfDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BodyFat readEntity(Cursor cursor, int offset) {
        // Each index is relative to offset, e.g. with offset 3 id is read from column 3,
        // bone_Mineral from column 10 and dayOfDate from column 17. NULL columns become null
        // fields, so a missing reading stays distinguishable from 0.
        BodyFat entity = new BodyFat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // weight
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // bmi
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // body_fat
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // visceral_fat
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // muscle
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // bone_Mineral
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // body_water
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // basal_metabolism
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // create_time
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // yearOfDate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // monthOfDate
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // dayOfDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BodyFat entity, int offset) {
        // Overwrites every field of the given instance in column order, assigning null wherever
        // the column is NULL, so no value from an earlier load survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWeight(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setBmi(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setBody_fat(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setVisceral_fat(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setMuscle(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setBone_Mineral(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setBody_water(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setBasal_metabolism(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCreate_time(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setYearOfDate(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMonthOfDate(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setDayOfDate(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BodyFat entity, long rowId) {
        // Takes the row id SQLite produced for the insert, e.g. 9, stores it as the entity's id
        // and returns it as the key, so later updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BodyFat entity) {
        // Returns null for a null entity; an entity whose id has not been set also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true means the base class allows updates of existing BodyFat rows.
        return true;
    }
    
}
