/*
 * Wraps the SQLite table EventCellTable behind a lazily created singleton and turns its rows into
 * EventCell objects. It inserts rows, raises fail counts, and deletes rows by id, by age or all at
 * once. Most calls go through DataBaseHelper. insertData instead opens the writable database
 * itself and wraps the insert in its own transaction. destroy releases the helper and clears the
 * singleton, so the next getInstance builds a fresh table object.
 */
package com.snail.statics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.statics.sLog;

import java.util.ArrayList;
import java.util.List;

class EventCellTable {

    public static final String TABLE_NAME = "EventCellTable";
    /**
     * createTime holds epoch milliseconds and is compared numerically by the expiry and validity
     * queries below.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS EventCellTable (id INTEGER PRIMARY KEY autoincrement, type TEXT, data TEXT, fail_count NUMERIC , createTime NUMERIC)";

    private DataBaseHelper mDatabaseHelper;
    private static EventCellTable sInstance;

    private EventCellTable(Context context) {
        mDatabaseHelper = DataBaseHelper.getInstance(context);
    }

    public static EventCellTable getInstance(Context context) {
        // Only the context passed on the first call is used; contexts from later calls are ignored
        // until destroy resets the singleton.
        if (sInstance == null) {
            synchronized (EventCellTable.class) {
                if (sInstance == null) {
                    sInstance = new EventCellTable(context);
                }
            }

        }
        return sInstance;
    }


    /**
     * Returns the new row id, -1 for a null cell or when SQLiteDatabase.insert reports failure,
     * and -2 when an exception is thrown; callers treat only ids of 0 or more as saved.
     */
    public long insertData(EventCell info) {
        if (null == info) return -1;

        long id = -1;
        SQLiteDatabase db = null;

        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", info.getType());
            values.put("data", info.getData());
            values.put("fail_count", info.getFailCount());
            // The stored createTime is the insert time, not the cell's own createTime, so the age
            // checks count from when the row was written.
            values.put("createTime", System.currentTimeMillis());

            id = db.insert(TABLE_NAME, null, values);

            db.setTransactionSuccessful();
            sLog.d("insertData :" + info.getData());
        } catch (Exception e) {
            sLog.e("insertData Exception!", e);
            id = -2;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls the insert back.
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return id;
    }

    public boolean updateFail(long id, int failCount) {
        ContentValues values = new ContentValues();
        values.put("fail_count", failCount);

        String whereClause = "id = ?";
        String[] whereArgs = {id + ""};

        // True only when a row with this id existed; an id of -1 matches nothing.
        int count = mDatabaseHelper.update(TABLE_NAME, values, whereClause, whereArgs);

        return count > 0;
    }

    public boolean clearData() {
        sLog.d("deleteTabData!");

        // A null where clause removes every row; clearData and deleteAllData have the same effect.
        String whereClause = null;
        String[] whereArgs = null;
        int count = mDatabaseHelper.delete(TABLE_NAME, whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteExpiredData(long expiredSpan) {
        sLog.d("deleteExpiredData!");
        long now = System.currentTimeMillis();
        // Example: with now at 1,000,000 and expiredSpan 300,000, rows whose createTime is below
        // 700,000 are deleted.
        now -= expiredSpan;

        String whereClause = " createTime < ? ";
        String[] whereArgs = new String[]{String.valueOf(now)};
        int count = mDatabaseHelper.delete(TABLE_NAME, whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteAllData() {
        sLog.d("deleteTabData!");

        String whereClause = null;
        String[] whereArgs = null;
        int count = mDatabaseHelper.delete(TABLE_NAME, whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteData(long id) {
        String whereClause = " id = ?";
        String[] whereArgs = new String[]{id + ""};
        int count = mDatabaseHelper.delete(TABLE_NAME, whereClause, whereArgs);
        return count > 0;
    }

    /**
     * Every row is fetched just to count them.
     */
    public int count() {
        Cursor cursor = mDatabaseHelper.query(TABLE_NAME, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Never returns null. No match or an early exception gives an empty list, and an exception
     * part-way through returns the cells read so far.
     */
    public List<EventCell> getDatas(String where, String[] args, String orderBy) {
        List<EventCell> infos = new ArrayList<EventCell>();
        Cursor cursor = null;

        try {
            cursor = mDatabaseHelper.query(TABLE_NAME, null, where, args, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventCell info = new EventCell();
                    // Columns are looked up by name, so these names must match CREATE_TABLE_SQL.
                    info.setDbId(cursor.getLong(cursor.getColumnIndex("id")));
                    info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    info.setData(cursor.getString(cursor.getColumnIndex("data")));
                    info.setFailCount(cursor.getInt(cursor.getColumnIndex("fail_count")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    infos.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            sLog.e("getValidData Exception!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }


    public List<EventCell> getValidData(long expiredSpan) {
        long now = System.currentTimeMillis();
        long earlyMilli = now - expiredSpan;
        // Both bounds are inclusive. Rows stamped later than now, for example after a clock
        // change, are left out along with expired ones.
        String where = "createTime >= ? AND createTime <= ?";
        String[] args = new String[]{String.valueOf(earlyMilli), String.valueOf(now)};
        String orderBy = "createTime DESC";
        return getDatas(where, args, orderBy);
    }

    public List<EventCell> getAllDatas() {
        String where = null;
        String[] args = null;
        String orderBy = "createTime DESC";
        return getDatas(where, args, orderBy);
    }

    public void destroy() {
        mDatabaseHelper.destroy();
        // The next getInstance call creates a new instance with a fresh helper.
        sInstance = null;
    }

}
