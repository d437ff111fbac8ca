/*
 * Converts LatestBean objects to and from LATEST_BEAN rows for greenDAO's AbstractDao, which owns
 * the statements and cursors and calls these hooks. Writes go through bindValues, which binds each
 * column at its Properties ordinal plus one. Reads go through readKey and readEntity, which read
 * each column at the cursor offset plus its ordinal. After an insert, updateKeyAfterInsert copies
 * the new row id into the entity, so createTable, Properties, bindValues and both readEntity forms
 * must change together.
 */
package com.galrarel.kys.db.monitor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LATEST_BEAN".
*/
public class LatestBeanDao extends AbstractDao<LatestBean, Long> {

    public static final String TABLENAME = "LATEST_BEAN";

    /**
     * Properties of entity LatestBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latest_date = new Property(1, String.class, "latest_date", false, "LATEST_DATE");
    };


    public LatestBeanDao(DaoConfig config) {
        super(config);
    }
    
    public LatestBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this builds CREATE TABLE IF NOT EXISTS "LATEST_BEAN" (...), which
        // does nothing when the table already exists; with false, execSQL fails on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LATEST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"LATEST_DATE\" TEXT);"); // 1: latest_date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATEST_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LatestBean entity) {
        // The statement may be reused, so clearing it first makes a null field bind as NULL
        // instead of a value left from an earlier entity; a null id then lets SQLite choose the
        // key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String latest_date = entity.getLatest_date();
        if (latest_date != null) {
            stmt.bindString(2, latest_date);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; a NULL _id yields null, not a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LatestBean readEntity(Cursor cursor, int offset) {
        LatestBean entity = new LatestBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // latest_date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LatestBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatest_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LatestBean entity, long rowId) {
        // rowId is the key SQLite assigned; storing it lets the same object be updated or deleted
        // by key later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LatestBean entity) {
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
