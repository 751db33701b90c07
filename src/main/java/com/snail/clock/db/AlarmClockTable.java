/*
 * Maps AlarmClock objects to rows of one SQLite table and back, using the generic read, write and
 * upgrade paths of the base class. A single shared instance is created by getInstance and dropped
 * by destroy, and shapeInstance only reads that shared field. buildContentValues and
 * readDataFromCursor must agree on column names, and both must match the columns declared in
 * getCreateTableSql.
 */
package com.snail.clock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.clock.bean.AlarmClock;

public class AlarmClockTable extends AbsTable<AlarmClock> {

	private static AlarmClockTable sInstance;
	public static final String TABLE_NAME = "Alarm_Clock_Table";

	private AlarmClockTable(Context context, DBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Double-checked creation: only the first call builds the instance, so later calls return it
	 * unchanged and their arguments have no effect until destroy clears it.
	 */
	protected static AlarmClockTable getInstance(Context context, DBHelper dbHelper) {
		if (sInstance == null) {
			synchronized (AlarmClockTable.class) {
				if (sInstance == null) {
					sInstance = new AlarmClockTable(context, dbHelper);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns the shared instance without creating one, so it is null before the first getInstance
	 * call and after destroy.
	 */
	public static AlarmClockTable shapeInstance() {
		return sInstance;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		// Produces CREATE TABLE IF NOT EXISTS Alarm_Clock_Table (id INTEGER PRIMARY KEY
		// autoincrement, hour NUMERIC, ..., extend_4 TEXT); because of IF NOT EXISTS, an edit here
		// does not alter a table already on disk.
		builder.append(DBConstant.CREATE_TABLE).append(" ").append(DBConstant.IF_NOT_EXISTS)
				.append(" ").append(TABLE_NAME).append(" (");

		builder.append(DBConstant.ID).append(" INTEGER PRIMARY KEY autoincrement").append(", ")
				.append(DBConstant.HOUR).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
				.append(DBConstant.MINUTE).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
				.append(DBConstant.REPEAT).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
				.append(DBConstant.UNLOCK_MODE).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
				.append(DBConstant.NAME).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.RING_NAME).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.RING_URL).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.RING_PAGER).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.VOLUME).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.IS_SHOCK).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.IS_GRADIENT).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.NAP_INTERVAL).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.NAP_WAKEUP_TIMES).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.CREATE_TIME).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.UPDATE_TIME).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ")
		        .append(DBConstant.ON_OFF).append(" ").append(DBConstant.TYPE_NUMERIC).append(", ");
		
		// Every column above ends with a separator, so the last reserved column here carries none
		// before the closing parenthesis; a column added after it needs a comma first.
		builder.append(DBConstant.EXTEND_1).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.EXTEND_2).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.EXTEND_3).append(" ").append(DBConstant.TYPE_TEXT).append(", ")
				.append(DBConstant.EXTEND_4).append(" ").append(DBConstant.TYPE_TEXT);

		builder.append(")");
		return builder.toString();
	}

	@Override
	protected ContentValues buildContentValues(AlarmClock bean) {
		// id is left out, so inserts get the next autoincrement id, and update, which matches on
		// id, never rewrites it.
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBConstant.HOUR, bean.getHour());
		contentValues.put(DBConstant.MINUTE, bean.getMinute());
		contentValues.put(DBConstant.REPEAT, bean.getRepeat());
		contentValues.put(DBConstant.UNLOCK_MODE, bean.getUnLockMode());
		contentValues.put(DBConstant.NAME, bean.getName());
		contentValues.put(DBConstant.RING_NAME, bean.getRingName());
		contentValues.put(DBConstant.RING_URL, bean.getRingUrl());
		contentValues.put(DBConstant.RING_PAGER, bean.getRingPager());
		contentValues.put(DBConstant.VOLUME, bean.getVolume());
		// Booleans are stored as 1 or 0; readDataFromCursor treats only 1 as true.
		contentValues.put(DBConstant.IS_SHOCK, bean.isShock()? 1:0);
		contentValues.put(DBConstant.IS_GRADIENT, bean.isGradient()? 1:0);
		contentValues.put(DBConstant.NAP_INTERVAL, bean.getNapInterval());
		contentValues.put(DBConstant.NAP_WAKEUP_TIMES, bean.getNapWakeupTime());
		contentValues.put(DBConstant.CREATE_TIME, bean.getCreatTime());
		contentValues.put(DBConstant.UPDATE_TIME, bean.getUpDateTime());
		contentValues.put(DBConstant.ON_OFF, bean.isOnOff()? 1:0);
		
		// The reserved columns are written as empty strings on every insert and update, so any
		// value stored there is overwritten; they are never read back.
		contentValues.put(DBConstant.EXTEND_1, "");
		contentValues.put(DBConstant.EXTEND_2, "");
		contentValues.put(DBConstant.EXTEND_3, "");
		contentValues.put(DBConstant.EXTEND_4, "");
		return contentValues;
	}

	@Override
	protected long getDataDbId(AlarmClock alarmClock) {
		return alarmClock.getId();
	}

	@Override
	protected AlarmClock readDataFromCursor(Cursor cursor) {
		AlarmClock data = new AlarmClock();
		// Each value is looked up by column name rather than position, so the column order in
		// getCreateTableSql can change without affecting this mapping.
		data.setId(cursor.getInt(cursor.getColumnIndex(DBConstant.ID)));
		data.setHour(cursor.getInt(cursor.getColumnIndex(DBConstant.HOUR)));
		data.setMinute(cursor.getInt(cursor.getColumnIndex(DBConstant.MINUTE)));
		data.setRepeat(cursor.getInt(cursor.getColumnIndex(DBConstant.REPEAT)));
		data.setUnLockMode(cursor.getInt(cursor.getColumnIndex(DBConstant.UNLOCK_MODE)));
		data.setName(cursor.getString(cursor.getColumnIndex(DBConstant.NAME)));
		data.setRingName(cursor.getString(cursor.getColumnIndex(DBConstant.RING_NAME)));
		data.setRingUrl(cursor.getString(cursor.getColumnIndex(DBConstant.RING_URL)));
		data.setRingPager(cursor.getInt(cursor.getColumnIndex(DBConstant.RING_PAGER)));
		data.setVolume(cursor.getFloat(cursor.getColumnIndex(DBConstant.VOLUME)));
		data.setShock(cursor.getInt(cursor.getColumnIndex(DBConstant.IS_SHOCK)) == 1);
		data.setGradient(cursor.getInt(cursor.getColumnIndex(DBConstant.IS_GRADIENT)) == 1);
		data.setNapInterval(cursor.getInt(cursor.getColumnIndex(DBConstant.NAP_INTERVAL)));
		data.setNapWakeupTime(cursor.getLong(cursor.getColumnIndex(DBConstant.NAP_WAKEUP_TIMES)));
		data.setCreatTime(cursor.getLong(cursor.getColumnIndex(DBConstant.CREATE_TIME)));
		data.setUpDateTime(cursor.getLong(cursor.getColumnIndex(DBConstant.UPDATE_TIME)));
		data.setOnOff(cursor.getInt(cursor.getColumnIndex(DBConstant.ON_OFF)) == 1);
		return data;
	}

	/**
	 * No per-version change exists for this table, so a 1 to 2 upgrade step runs an empty
	 * transaction that is committed.
	 */
	@Override
	protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void destroy() {
		super.destroy();
		sInstance = null;
	}

}
