// Stand-in for GreenDaoUpgradeHelper's MigrationHelper (com.github.yuweiguocn, 1.0.x line, the one for greenDAO 2
// de.greenrobot.dao), which no registry this build uses serves. Written from the project's callers (the OpenHelpers'
// onUpgrade): only the static migrate(db, daoClasses...) they call.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;

/**
 * Rebuilds each DAO's table to the DAO's current schema and keeps its rows: the old rows are copied aside, the table
 * is dropped (with its triggers) and created again through the DAO's static createTable, and the columns the old and
 * new tables share are copied back. A DAO whose table did not exist yet just gets its table. Runs inside the caller's
 * transaction (onUpgrade).
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            migrate(db, daoClass);
        }
    }

    private static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        String table;
        Method createTable;
        Method dropTable;
        try {
            table = (String) daoClass.getField("TABLENAME").get(null);
            createTable = daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class);
            dropTable = daoClass.getMethod("dropTable", SQLiteDatabase.class, boolean.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(daoClass.getName() + " is not a generated greenDAO DAO", e);
        }

        List<String> oldColumns = columns(db, table);
        String temp = table + "_migration_temp";
        if (!oldColumns.isEmpty()) {
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
        }
        invoke(dropTable, db, true);
        invoke(createTable, db, false);
        if (oldColumns.isEmpty()) {
            return;
        }

        List<String> common = new ArrayList<>();
        for (String column : columns(db, table)) {
            for (String old : oldColumns) {
                if (old.equalsIgnoreCase(column)) {
                    common.add("\"" + column + "\"");
                    break;
                }
            }
        }
        if (!common.isEmpty()) {
            String list = join(common);
            db.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + temp + "\"");
        }
        db.execSQL("DROP TABLE \"" + temp + "\"");
    }

    /** The table's column names, empty when the table does not exist. */
    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static void invoke(Method method, SQLiteDatabase db, boolean flag) {
        try {
            method.invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("greenDAO " + method.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
