/*
 * Maps Remind objects to rows of "remind" and back. bindValues writes fields into a prepared
 * statement by 1-based parameter index. The readEntity methods read the same fields from a cursor
 * at offset plus a 0-based index. The Properties ordinals tie both to the column order in
 * createTable. attachEntity gives every loaded or inserted Remind this DAO's session, which its
 * lazy times list and its delete, update and refresh need. Adding or moving a column means
 * changing createTable, Properties, bindValues and both readEntity methods together.
 */
package com.galrarel.kys.db.remind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "remind".
*/
public class RemindDao extends AbstractDao<Remind, Long> {

    public static final String TABLENAME = "remind";

    /**
     * Properties of entity Remind.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor offset + 0 and bind index 1. The true flag marks "_id" as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Repeat = new Property(3, int.class, "repeat", false, "REPEAT");
        public final static Property MusicName = new Property(4, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MusicPath = new Property(5, String.class, "musicPath", false, "MUSIC_PATH");
        /**
         * A Boolean held in an INTEGER column; see bindValues for the encoding.
         */
        public final static Property Enable = new Property(6, Boolean.class, "enable", false, "ENABLE");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null and
     * the entity stays detached.
     */
    private DaoSession daoSession;


    public RemindDao(DaoConfig config) {
        super(config);
    }
    
    public RemindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REPEAT is NOT NULL because repeat is a primitive int that bindValues always binds. The
        // other nullable fields map to nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"remind\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"NAME\" TEXT," + // // 1: name
                "\"TYPE\" INTEGER," + // // 2: type
                "\"REPEAT\" INTEGER NOT NULL," + // // 3: repeat
                "\"MUSIC_NAME\" TEXT," + // // 4: musicName
                "\"MUSIC_PATH\" TEXT," + // // 5: musicPath
                "\"ENABLE\" INTEGER);"); // 6: enable
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"remind\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Remind entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing, that parameter would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        // Always bound; a Remind that never had setRepeat called stores 0.
        stmt.bindLong(4, entity.getRepeat());
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(5, musicName);
        }
 
        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(6, musicPath);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            // true binds 1, false binds 0, and null leaves NULL.
            stmt.bindLong(7, enable ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Remind readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway into the row. Columns offset + 0 to
        // offset + 6 follow the Properties ordinals, and each nullable column maps NULL to a Java
        // null.
        Remind entity = new Remind( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3), // repeat
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicPath
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // enable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Remind entity, int offset) {
        // Fills an existing instance in place with the same column mapping, for refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // No null check because REPEAT is declared NOT NULL.
        entity.setRepeat(cursor.getInt(offset + 3));
        entity.setMusicName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero stored value reads as true; for example, 2 becomes true and 0 becomes
        // false.
        entity.setEnable(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected void attachEntity(Remind entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity gets the session that resolves its times and
        // backs its active methods.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Remind entity, long rowId) {
        // Stores the new row id in the entity so that later update, delete or refresh by key
        // targets the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Remind entity) {
        // A null entity yields a null key instead of throwing.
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
