/*
 * Opens one SQLite database whose schema and upgrades come from the two table singletons, and
 * carries out each table's reads and writes by its table name. tables() finds the singletons only
 * after init has built them with this helper. getWritableDatabase then triggers onCreate or
 * onUpgrade as needed. The delete methods report only whether any row was removed; insert returns
 * the new row id.
 */
package com.snail.clock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. init opens it and creates both tables, so that their shapeInstance answers
 * before the managers start; every AbsTable call lands here with the table it is made on.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "iclock.db";
    /**
     * Raising this value makes onUpgrade run for each table the next time the database is opened.
     */
    private static final int DB_VERSION = 2;

    private DBHelper(Context context) {
        // Using the application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static void init(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        // Both tables receive this helper. A table built earlier keeps its first helper, because
        // getInstance builds only once.
        AlarmClockTable.getInstance(context, dbHelper);
        WakeupRecordTable.getInstance(context, dbHelper);
        dbHelper.getWritableDatabase();
    }

    private AbsTable<?>[] tables() {
        return new AbsTable<?>[]{AlarmClockTable.shapeInstance(), WakeupRecordTable.shapeInstance()};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (AbsTable<?> table : tables()) {
            db.execSQL(table.getCreateTableSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (AbsTable<?> table : tables()) {
            table.doUpgrade(db, oldVersion, newVersion);
        }
    }

    int insertData(AbsTable<?> table, ContentValues values) {
        // The cast to int would wrap a row id beyond the int range; the -1 returned on failure
        // stays -1.
        return (int) insert(table, values);
    }

    int update(AbsTable<?> table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table.getTableName(), values, whereClause, whereArgs);
    }

    boolean clearData(AbsTable<?> table) {
        return deleteAllData(table);
    }

    boolean deleteExpiredData(AbsTable<?> table, long time) {
        // Removes rows whose create time lies more than time milliseconds in the past. Example:
        // time 86400000 with now at 1000000000 deletes rows created before 913600000.
        String[] args = {String.valueOf(System.currentTimeMillis() - time)};
        return getWritableDatabase().delete(table.getTableName(), DBConstant.CREATE_TIME + " < ?", args) > 0;
    }

    boolean deleteAllData(AbsTable<?> table) {
        return getWritableDatabase().delete(table.getTableName(), null, null) > 0;
    }

    boolean deleteData(AbsTable<?> table, long id) {
        return getWritableDatabase().delete(table.getTableName(), DBConstant.ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    boolean isExistTable(AbsTable<?> table) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.getTableName()});
        try {
            // Zero rows from sqlite_master means the table has not been created.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    long insert(AbsTable<?> table, ContentValues values) {
        return getWritableDatabase().insert(table.getTableName(), null, values);
    }

    long replace(AbsTable<?> table, ContentValues values) {
        // replace deletes a row that clashes on a unique key, inserts the new one, and returns the
        // new row id, or -1 on failure.
        return getWritableDatabase().replace(table.getTableName(), null, values);
    }

    Cursor query(AbsTable<?> table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table.getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    Cursor queryCrossTables(AbsTable<?> table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Runs the insert statement, and the update statement when the insert breaks a constraint.
     */
    void insertOrReplace(AbsTable<?> table, String insertStr, String updateStr) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(insertStr);
        } catch (SQLException e) {
            // Any SQLException leads to the update, not only a constraint failure. An exception
            // thrown by the update itself reaches the caller.
            db.execSQL(updateStr);
        }
    }
}
