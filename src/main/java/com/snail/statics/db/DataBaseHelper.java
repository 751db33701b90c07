/*
 * Opens the statistics SDK's SQLite database as a process-wide singleton and wraps update, delete
 * and query calls on it. The table is created from EventCellTable's SQL when the database file is
 * first made, and version 1 has no upgrade steps. destroy closes the helper and drops the
 * singleton, so the next getInstance builds a new one.
 */
package com.snail.statics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The statistics SDK's own database, holding EventCellTable.
 */
class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "snail_statics.db";
    private static final int DB_VERSION = 1;
    private static DataBaseHelper sInstance;

    /**
     * The application context is used so the singleton does not hold an activity.
     */
    private DataBaseHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads cannot each create a helper. The first caller's context is
     * the one kept, and later contexts are ignored.
     */
    static synchronized DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(EventCellTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // SQLiteOpenHelper keeps the opened database, so asking for it on each call does not
        // reopen the file.
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    synchronized void destroy() {
        close();
        // After this, getInstance builds and returns a new helper.
        sInstance = null;
    }
}
