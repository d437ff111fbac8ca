/*
 * Maps RemindTime objects to rows of "remind_time" with the same bind-by-index and read-by-offset
 * scheme as RemindDao. It also answers Remind.getTimes through _queryRemind_Times. That query is
 * built once, cached on this DAO, and copied per calling thread before the remind id is bound.
 * REMIND_ID links a row to a remind without any declared foreign key, so the schema removes
 * nothing when a remind is deleted.
 */
package com.galrarel.kys.db.remind.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table "remind_time".
*/
public class RemindTimeDao extends AbstractDao<RemindTime, Long> {

    public static final String TABLENAME = "remind_time";

    /**
     * Properties of entity RemindTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The primitive long type matches the NOT NULL column and is always bound.
         */
        public final static Property RemindId = new Property(1, long.class, "remindId", false, "REMIND_ID");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
    };

    /**
     * Stays null with the one-argument constructor, so attached entities then have no DAO for
     * their active methods.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and shared by all threads; the build is guarded by synchronized
     * (this).
     */
    private Query<RemindTime> remind_TimesQuery;


    public RemindTimeDao(DaoConfig config) {
        super(config);
    }
    
    public RemindTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TIME is nullable; REMIND_ID must always be present.
        db.execSQL("CREATE TABLE " + constraint + "\"remind_time\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"REMIND_ID\" INTEGER NOT NULL," + // // 1: remindId
                "\"TIME\" TEXT);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"remind_time\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RemindTime entity) {
        // Clearing keeps a skipped null time from inheriting the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Always bound; a RemindTime whose remindId was never set stores 0 and matches no real
        // remind.
        stmt.bindLong(2, entity.getRemindId());
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RemindTime readEntity(Cursor cursor, int offset) {
        // Columns offset + 0 to offset + 2 follow the Properties ordinals; only id and time can be
        // null.
        RemindTime entity = new RemindTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // remindId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemindTime entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemindId(cursor.getLong(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected void attachEntity(RemindTime entity) {
        super.attachEntity(entity);
        // Attaching gives the entity this DAO through the session, so its delete, update and
        // refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RemindTime entity, long rowId) {
        // The new row id goes into the entity so later calls by key hit the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RemindTime entity) {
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
    
    /** Internal query to resolve the "times" to-many relationship of Remind. */
    public List<RemindTime> _queryRemind_Times(long remindId) {
        // The lock stops two threads from both building and assigning the query. Only the build is
        // locked; running the query happens outside.
        synchronized (this) {
            if (remind_TimesQuery == null) {
                QueryBuilder<RemindTime> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder that setParameter fills on each
                // call.
                queryBuilder.where(Properties.RemindId.eq(null));
                // "T" is the table alias QueryBuilder uses. TIME is TEXT, so rows sort as strings:
                // "9:00" sorts after "10:00" unless values share a fixed width.
                queryBuilder.orderRaw("T.'TIME' ASC");
                remind_TimesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance owned by the calling thread, so setParameter
        // here does not race with other threads using the shared query.
        Query<RemindTime> query = remind_TimesQuery.forCurrentThread();
        query.setParameter(0, remindId);
        // Returns every row for that remind id, or an empty list when there are none.
        return query.list();
    }


}
