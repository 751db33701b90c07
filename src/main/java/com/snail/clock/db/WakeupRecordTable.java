/*
 * Maps WakeupRecord objects to rows of one table and back, and finds the rows that belong to a
 * given wake-up. DBHelper.init builds the single instance with its helper; before that, and after
 * destroy, shapeInstance returns null. buildContentValues and readDataFromCursor are the two
 * directions of the mapping, and they match getCreateTableSql column for column.
 */
package com.snail.clock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.clock.bean.WakeupRecord;

import java.util.List;

/**
 * Table of wake-up records. Only one instance is kept, in sInstance.
 */
public class WakeupRecordTable extends AbsTable<WakeupRecord> {

	private static WakeupRecordTable sInstance;
	public static final String TABLE_NAME = "Wakeup_Record_Table";

	private WakeupRecordTable(DBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Double-checked creation: the lock is taken only while no instance exists, and any helper
	 * passed in later calls is ignored.
	 */
	protected static WakeupRecordTable getInstance(Context context, DBHelper dbHelper) {
		if (sInstance == null) {
			synchronized (WakeupRecordTable.class) {
				if (sInstance == null) {
					sInstance = new WakeupRecordTable(dbHelper);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Unlike getInstance, this never creates an instance; it returns null until DBHelper.init has
	 * run.
	 */
	public static WakeupRecordTable shapeInstance() {
		return sInstance;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableSql() {
		// IF NOT EXISTS lets the statement run again on a database that already has the table. The
		// autoincrement id column is the dbId read back.
		return DBConstant.CREATE_TABLE + " " + DBConstant.IF_NOT_EXISTS + " " + TABLE_NAME + " ("
				+ DBConstant.ID + " INTEGER PRIMARY KEY autoincrement, "
				+ DBConstant.ALARM_ID + " " + DBConstant.TYPE_NUMERIC + ", "
				+ DBConstant.ALARM_UPDATE_TIME + " " + DBConstant.TYPE_NUMERIC + ", "
				+ DBConstant.WAKEUP_TIME + " " + DBConstant.TYPE_NUMERIC + ", "
				+ DBConstant.REPEAT_CODE + " " + DBConstant.TYPE_NUMERIC + ", "
				+ DBConstant.REPEAT_NAME + " " + DBConstant.TYPE_TEXT + ", "
				+ DBConstant.RESULT + " " + DBConstant.TYPE_NUMERIC + ", "
				+ DBConstant.CREATE_TIME + " " + DBConstant.TYPE_NUMERIC + ")";
	}

	@Override
	protected ContentValues buildContentValues(WakeupRecord record) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBConstant.ALARM_ID, record.alarmId);
		contentValues.put(DBConstant.ALARM_UPDATE_TIME, record.alarmUpdateTime);
		contentValues.put(DBConstant.WAKEUP_TIME, record.wakeupTime);
		contentValues.put(DBConstant.REPEAT_CODE, record.repeatCode);
		contentValues.put(DBConstant.REPEAT_NAME, record.repeatName);
		// Booleans are stored as the TRUE and FALSE numbers from AbsTable. readDataFromCursor
		// compares against TRUE, so any other stored value reads as false.
		contentValues.put(DBConstant.RESULT, record.result ? TRUE : FALSE);
		// The create time is the moment these values are built, not a field of the record;
		// DBHelper.deleteExpiredData measures a row's age from it.
		contentValues.put(DBConstant.CREATE_TIME, System.currentTimeMillis());
		return contentValues;
	}

	@Override
	protected long getDataDbId(WakeupRecord record) {
		return record.dbId;
	}

	@Override
	protected WakeupRecord readDataFromCursor(Cursor cursor) {
		WakeupRecord record = new WakeupRecord();
		// buildContentValues never writes dbId; its value comes only from the autoincrement
		// column.
		record.dbId = cursor.getLong(cursor.getColumnIndex(DBConstant.ID));
		record.alarmId = cursor.getLong(cursor.getColumnIndex(DBConstant.ALARM_ID));
		record.alarmUpdateTime = cursor.getLong(cursor.getColumnIndex(DBConstant.ALARM_UPDATE_TIME));
		record.wakeupTime = cursor.getLong(cursor.getColumnIndex(DBConstant.WAKEUP_TIME));
		record.repeatCode = cursor.getInt(cursor.getColumnIndex(DBConstant.REPEAT_CODE));
		record.repeatName = cursor.getString(cursor.getColumnIndex(DBConstant.REPEAT_NAME));
		record.result = cursor.getInt(cursor.getColumnIndex(DBConstant.RESULT)) == TRUE;
		return record;
	}

	/**
	 * The stored records of the same alarm wake-up (alarm id, alarm update time and wakeup time),
	 * whatever their result.
	 */
	public List<WakeupRecord> selectOnExit(WakeupRecord record) {
		String selection = DBConstant.ALARM_ID + " = ? AND " + DBConstant.ALARM_UPDATE_TIME + " = ? AND "
				+ DBConstant.WAKEUP_TIME + " = ?";
		// The values are bound as strings, and the NUMERIC affinity of the columns converts them
		// for the comparison.
		String[] selectionArgs = {String.valueOf(record.alarmId), String.valueOf(record.alarmUpdateTime),
				String.valueOf(record.wakeupTime)};
		return getDatas(selection, selectionArgs, null);
	}

	/**
	 * Does nothing on upgrade, so existing rows and columns stay as they are at any version.
	 */
	@Override
	protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void destroy() {
		super.destroy();
		// Clearing the singleton makes shapeInstance return null until DBHelper.init runs again.
		sInstance = null;
	}
}
