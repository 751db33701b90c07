/*
 * Base class for one SQLite table holding rows of type E. Subclasses supply the table name, the
 * CREATE statement, the mapping between an entity and ContentValues or a Cursor row, and per-step
 * upgrade logic. This class passes every read and write to the shared DBHelper together with
 * itself. Reads go through query and are turned into lists by getDatas, which calls
 * readDataFromCursor once per row. Upgrades go through doUpgrade, which splits a version jump into
 * single steps and runs each step in its own transaction via upgradeTable.
 */
package com.snail.clock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.utilsdk.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTable<E> {

    protected DBHelper dbHelper;

    private static final int DB_VERSION_ONE = 1;
    private static final int DB_VERSION_CODE = 2;

    /**
     * Integer forms of booleans, matching the 1 and 0 that subclasses store in NUMERIC flag
     * columns.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    protected AbsTable(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public abstract String getCreateTableSql();

    protected abstract ContentValues buildContentValues(E data);

    protected abstract long getDataDbId(E data);


    protected abstract String getTableName();

    protected abstract E readDataFromCursor(Cursor cursor);

    /**
     * Inserts data into the table; returns -1 for null data.
     */
    public int insertData(E data) {
        if (data == null) {
            return -1;
        }
        return dbHelper.insertData(this, buildContentValues(data));
    }


    /**
     * Matches the row by its id column using getDataDbId, so the entity must already carry the id
     * assigned on insert; returns true when at least one row was changed.
     */
    public boolean update(E data) {
        ContentValues contentValues = buildContentValues(data);
        int result = dbHelper.update(this, contentValues, "id = ?", new String[]{getDataDbId(data) + ""});
        return result > 0;
    }

    public boolean clearData() {
        return dbHelper.clearData(this);
    }

    public boolean deleteExpiredData(long time) {
        LogUtil.d("deleteExpiredData!");
        return dbHelper.deleteExpiredData(this, time);
    }

    public boolean deleteAllData() {
        LogUtil.d("deleteTabData!");
        return dbHelper.deleteAllData(this);
    }

    public boolean deleteData(long id) {
        return dbHelper.deleteData(this, id);
    }

    /**
     * Returns the number of rows in the table.
     */
    public int count() {
        // All-null arguments select every row; the cursor is used only for its row count and is
        // closed before returning.
        Cursor cursor = query(null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<E> getDatas(String selection, String[] selectionArgs, String orderBy) {
        List<E> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(null, selection, selectionArgs, null, null, orderBy);
            // moveToFirst is false on an empty result, so an empty table gives an empty list; any
            // exception is logged and the rows read so far are still returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    E data = readDataFromCursor(cursor);
                    datas.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e("getValidData Exception!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    public List<E> getValidData(long time) {
        long now = System.currentTimeMillis();
        // Selects rows created within the last time milliseconds, newest first; for example, time
        // = 3600000 at now = 10000000 gives the inclusive range 6400000 to 10000000.
        long startAt = now - time;
        String selection = DBConstant.CREATE_TIME + " >= ? AND " + DBConstant.CREATE_TIME + " <= ?";
        String[] selectionArgs = new String[]{String.valueOf(startAt), String.valueOf(now)};
        String orderBy = DBConstant.CREATE_TIME + " DESC";
        return getDatas(selection, selectionArgs, orderBy);
    }

    public List<E> getAllDatas() {
        String orderBy = DBConstant.CREATE_TIME + " DESC";
        return getDatas(null, null, orderBy);
    }

    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("doUpgrade(" + oldVersion + "," + newVersion + ")");
        // Only jumps that start at 1 or later, do not go backwards and end no later than
        // DB_VERSION_CODE are handled; 1 to 2 runs one step, equal versions run none, and anything
        // else is ignored.
        if (oldVersion < DB_VERSION_ONE || oldVersion > newVersion || newVersion > DB_VERSION_CODE) {
            return;
        }
        for (int index = oldVersion; index < newVersion; index++) {
            int oldVersiontmp = index;
            int newVersiontmp = index + 1;
            upgradeTable(db, oldVersiontmp, newVersiontmp);
        }
    }

    protected abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    protected boolean upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        // If onUpgradeTable throws, setTransactionSuccessful is skipped, so endTransaction in the
        // finally block rolls that step back and false is returned; doUpgrade does not check this
        // result.
        database.beginTransaction();
        try {
            try {
                onUpgradeTable(database, oldVersion, newVersion);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e("upgradeTable(Exception:" + (null != e ? e.getMessage() : "") + ")", e);
                return false;
            }
            return true;
        } finally {
            if (null != database && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    protected void destroy() {
    }

    // ------------common method-----------------------

    protected boolean isExistTable() {
        return dbHelper.isExistTable(this);
    }

    protected long insert(ContentValues values) {
        return dbHelper.insert(this, values);
    }

    protected long replace(ContentValues values) {
        return dbHelper.replace(this, values);
    }

    protected Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return dbHelper.query(this, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    protected Cursor queryCrossTables(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return dbHelper.queryCrossTables(this, columns, selection, selectionArgs, orderBy);
    }

    protected void insertOrReplace(String insertStr, String updateStr) {
        dbHelper.insertOrReplace(this, insertStr, updateStr);
    }
}
