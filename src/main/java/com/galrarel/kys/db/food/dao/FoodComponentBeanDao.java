/*
 * Maps FoodComponentBean objects to and from rows of the SQLite table food_component by extending
 * greenDAO's AbstractDao, which calls back into the overridden methods below. The column order is
 * one fixed sequence used throughout: Properties ordinals 0 to 23, the column list in createTable,
 * the 1-based parameter positions in bindValues (ordinal plus one) and the cursor offsets in both
 * readEntity methods. Reordering or inserting a column in one place without the others shifts
 * values into the wrong fields. Every field uses a wrapper type, and SQL NULL becomes Java null in
 * both directions. After an insert, updateKeyAfterInsert writes the generated id back onto the
 * entity.
 */
package com.galrarel.kys.db.food.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "food_component".
*/
public class FoodComponentBeanDao extends AbstractDao<FoodComponentBean, Long> {

    /**
     * The same table name is written as a literal inside createTable and dropTable, so renaming
     * the table means changing all three.
     */
    public static final String TABLENAME = "food_component";

    /**
     * Properties of entity FoodComponentBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name. The ordinal equals the column's position in createTable and its cursor
         * offset in readEntity. Id is the only property flagged as primary key, and it maps to the
         * column "_id", not "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Edible = new Property(2, Float.class, "edible", false, "EDIBLE");
        public final static Property Kcal = new Property(3, Float.class, "kcal", false, "KCAL");
        public final static Property Water = new Property(4, Float.class, "water", false, "WATER");
        public final static Property Protein = new Property(5, Float.class, "protein", false, "PROTEIN");
        public final static Property Fat = new Property(6, Float.class, "fat", false, "FAT");
        public final static Property Fibre = new Property(7, Float.class, "fibre", false, "FIBRE");
        public final static Property Carbohydrate = new Property(8, Float.class, "carbohydrate", false, "CARBOHYDRATE");
        public final static Property Va = new Property(9, Float.class, "va", false, "VA");
        public final static Property Vb1 = new Property(10, Float.class, "vb1", false, "VB1");
        public final static Property Vb2 = new Property(11, Float.class, "vb2", false, "VB2");
        public final static Property Niacin = new Property(12, Float.class, "niacin", false, "NIACIN");
        public final static Property Ve = new Property(13, Float.class, "ve", false, "VE");
        public final static Property Na = new Property(14, Float.class, "na", false, "NA");
        public final static Property Ca = new Property(15, Float.class, "ca", false, "CA");
        public final static Property Fe = new Property(16, Float.class, "fe", false, "FE");
        /**
         * Type is the only Integer property. It is stored as INTEGER, bound with bindLong and read
         * with getInt, while the nutrient values around it are Float.
         */
        public final static Property Type = new Property(17, Integer.class, "type", false, "TYPE");
        public final static Property Vc = new Property(18, Float.class, "vc", false, "VC");
        public final static Property Cholesterol = new Property(19, Float.class, "cholesterol", false, "CHOLESTEROL");
        /**
         * Service_id is a plain INTEGER column with no key or uniqueness constraint in this table,
         * and is separate from Id.
         */
        public final static Property Service_id = new Property(20, Long.class, "service_id", false, "SERVICE_ID");
        public final static Property Weight_of_one = new Property(21, Float.class, "weight_of_one", false, "WEIGHT_OF_ONE");
        public final static Property Units = new Property(22, String.class, "units", false, "UNITS");
        public final static Property Picture = new Property(23, String.class, "picture", false, "PICTURE");
    };


    /**
     * Builds the DAO without a session; the config is handed straight to AbstractDao.
     */
    public FoodComponentBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also passes the owning session to AbstractDao.
     */
    public FoodComponentBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing. With false, execSQL throws an SQLException in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared NOT NULL, which matches the nullable wrapper fields. Declaring _id
        // as INTEGER PRIMARY KEY AUTOINCREMENT makes it the SQLite rowid and stops ids of deleted
        // rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"food_component\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"EDIBLE\" REAL," + // 2: edible
                "\"KCAL\" REAL," + // 3: kcal
                "\"WATER\" REAL," + // 4: water
                "\"PROTEIN\" REAL," + // 5: protein
                "\"FAT\" REAL," + // 6: fat
                "\"FIBRE\" REAL," + // 7: fibre
                "\"CARBOHYDRATE\" REAL," + // 8: carbohydrate
                "\"VA\" REAL," + // 9: va
                "\"VB1\" REAL," + // 10: vb1
                "\"VB2\" REAL," + // 11: vb2
                "\"NIACIN\" REAL," + // 12: niacin
                "\"VE\" REAL," + // 13: ve
                "\"NA\" REAL," + // 14: na
                "\"CA\" REAL," + // 15: ca
                "\"FE\" REAL," + // 16: fe
                "\"TYPE\" INTEGER," + // 17: type
                "\"VC\" REAL," + // 18: vc
                "\"CHOLESTEROL\" REAL," + // 19: cholesterol
                "\"SERVICE_ID\" INTEGER," + // 20: service_id
                "\"WEIGHT_OF_ONE\" REAL," + // 21: weight_of_one
                "\"UNITS\" TEXT," + // 22: units
                "\"PICTURE\" TEXT);"); // 23: picture
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"food_component\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FoodComponentBean entity) {
        // The statement object is reused for many entities, and clearing resets every parameter to
        // NULL. A field skipped below because it is null therefore stores NULL. Without this step,
        // an entity with a null name inserted after one named "rice" would also be stored as
        // "rice".
        stmt.clearBindings();
 
        // Id goes to parameter 1. When it is null the parameter stays NULL, and SQLite generates
        // the key. For example, if the largest id ever used is 7, the new row gets 8.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Float edible = entity.getEdible();
        if (edible != null) {
            // The Float is widened to double for bindDouble and stored as REAL. The widening is
            // exact, so getFloat in readEntity returns the same float value.
            stmt.bindDouble(3, edible);
        }
 
        Float kcal = entity.getKcal();
        if (kcal != null) {
            stmt.bindDouble(4, kcal);
        }
 
        Float water = entity.getWater();
        if (water != null) {
            stmt.bindDouble(5, water);
        }
 
        Float protein = entity.getProtein();
        if (protein != null) {
            stmt.bindDouble(6, protein);
        }
 
        Float fat = entity.getFat();
        if (fat != null) {
            stmt.bindDouble(7, fat);
        }
 
        Float fibre = entity.getFibre();
        if (fibre != null) {
            stmt.bindDouble(8, fibre);
        }
 
        Float carbohydrate = entity.getCarbohydrate();
        if (carbohydrate != null) {
            stmt.bindDouble(9, carbohydrate);
        }
 
        Float va = entity.getVa();
        if (va != null) {
            stmt.bindDouble(10, va);
        }
 
        Float vb1 = entity.getVb1();
        if (vb1 != null) {
            stmt.bindDouble(11, vb1);
        }
 
        Float vb2 = entity.getVb2();
        if (vb2 != null) {
            stmt.bindDouble(12, vb2);
        }
 
        Float niacin = entity.getNiacin();
        if (niacin != null) {
            stmt.bindDouble(13, niacin);
        }
 
        Float ve = entity.getVe();
        if (ve != null) {
            stmt.bindDouble(14, ve);
        }
 
        Float na = entity.getNa();
        if (na != null) {
            stmt.bindDouble(15, na);
        }
 
        Float ca = entity.getCa();
        if (ca != null) {
            stmt.bindDouble(16, ca);
        }
 
        Float fe = entity.getFe();
        if (fe != null) {
            stmt.bindDouble(17, fe);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer widens to long for bindLong, and it is read back with getInt.
            stmt.bindLong(18, type);
        }
 
        Float vc = entity.getVc();
        if (vc != null) {
            stmt.bindDouble(19, vc);
        }
 
        Float cholesterol = entity.getCholesterol();
        if (cholesterol != null) {
            stmt.bindDouble(20, cholesterol);
        }
 
        Long service_id = entity.getService_id();
        if (service_id != null) {
            // Service_id is bound as a long at position 21, ordinal 20 plus one.
            stmt.bindLong(21, service_id);
        }
 
        Float weight_of_one = entity.getWeight_of_one();
        if (weight_of_one != null) {
            stmt.bindDouble(22, weight_of_one);
        }
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(23, units);
        }
 
        String picture = entity.getPicture();
        if (picture != null) {
            // Picture is the last parameter, position 24 for ordinal 23. Adding a column means
            // continuing from here and updating createTable and both readEntity methods to match.
            stmt.bindString(24, picture);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset+0 is read. The offset lets this entity's columns begin
        // partway through a cursor row; with offset 5, the id comes from cursor column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FoodComponentBean readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so SQL NULL becomes a Java null and
        // is not turned into a number by the getter. The arguments are passed positionally, so
        // their order must stay in step with the FoodComponentBean constructor's parameter order.
        FoodComponentBean entity = new FoodComponentBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // edible
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // kcal
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // water
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // protein
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // fat
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // fibre
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // carbohydrate
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // va
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // vb1
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // vb2
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // niacin
            cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // ve
            cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // na
            cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15), // ca
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16), // fe
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // type
            cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18), // vc
            cursor.isNull(offset + 19) ? null : cursor.getFloat(offset + 19), // cholesterol
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // service_id
            cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21), // weight_of_one
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // units
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // picture
        );
        // Returns a new object on every call; the overload below refills an existing instance
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FoodComponentBean entity, int offset) {
        // Every field is overwritten, the id included. A field whose column is NULL is set to null
        // rather than keeping its previous value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEdible(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setKcal(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setWater(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setProtein(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setFat(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setFibre(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setCarbohydrate(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setVa(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setVb1(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setVb2(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setNiacin(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setVe(cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13));
        entity.setNa(cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14));
        entity.setCa(cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15));
        entity.setFe(cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16));
        // TYPE is read with getInt to match its Integer field; all other numeric columns except
        // the two ids are read with getFloat.
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setVc(cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18));
        entity.setCholesterol(cursor.isNull(offset + 19) ? null : cursor.getFloat(offset + 19));
        entity.setService_id(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setWeight_of_one(cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21));
        entity.setUnits(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPicture(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FoodComponentBean entity, long rowId) {
        // rowId is the inserted row's _id, because an INTEGER PRIMARY KEY column is the rowid
        // alias. Storing it on the entity gives later updates and deletes of that object a key to
        // use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FoodComponentBean entity) {
        // A null entity yields null instead of throwing, and an entity that was never inserted
        // also yields null because its id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the AbstractDao update operations be used for this entity.
        return true;
    }
    
}
