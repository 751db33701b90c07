/*
 * Shared string constants for building SQLite statements: type names and keyword fragments used to
 * assemble CREATE and INSERT text, and the column names that table classes use when writing
 * ContentValues and reading cursors.
 */
package com.snail.clock.db;

public class DBConstant {
	/**
	 * Column type names; SQLite treats them as type affinities, so NUMERIC columns can still hold
	 * integers and floats.
	 */
	public static final String TYPE_NUMERIC = "NUMERIC";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_FLOAT = "FLOAT";
	public static final String CREATE_TABLE = "CREATE TABLE";
	public static final String IF_NOT_EXISTS = "IF NOT EXISTS";
	public static final String AUTOINCREMENT = "AUTOINCREMENT";
	public static final String UNIQUE = "UNIQUE";
	public static final String DEFAULT = "DEFAULT";
	public static final String NOT_NULL = "NOT NULL";
	/**
	 * Lower case is accepted here because SQL keywords are case-insensitive.
	 */
	public static final String WHERE = "where";
	public static final String FOR_EACH_ROW = "FOR EACH ROW";
	public static final String INNER_JOIN = "INNER JOIN";
	public static final String INSERT_OR_REPLACE_INTO = "INSERT OR REPLACE INTO";
	public static final String INSERT_INTO = "INSERT INTO";
	public static final String VALUES = "VALUES";

	/**
	 * These values are the actual column names in the database file; changing one renames the
	 * column only in tables created afterwards, because IF NOT EXISTS skips existing tables, so
	 * code using the new name would not match an already created table.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ICON = "icon";
	public static final String DATA = "data";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String RESULT = "result";
	public static final String FAIL_COUNT = "fail_count";
	public static final String WAKEUP_TIME = "wakeup_time";
	public static final String REPEAT_CODE = "repeat_code";
	public static final String REPEAT_NAME = "repeat_name";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String REPEAT = "repeat";
	public static final String UNLOCK_MODE = "unlock_mode";
	public static final String RING_NAME = "ring_name";
	public static final String RING_URL = "ring_url";
	public static final String OPEN_COUNT = "open_count";
	/**
	 * Unlike the snake_case names around them, these two are camelCase, and the time-range
	 * selection and default ordering in the base table class use CREATE_TIME.
	 */
	public static final String CREATE_TIME = "createTime";
	public static final String UPDATE_TIME = "updateTime";
	public static final String ALARM_ID = "alarm_id";
	public static final String REFERER = "referer";
	public static final String ALARM_UPDATE_TIME = "alarm_update_time";
	public static final String EXTEND_1 = "extend_1";
	public static final String EXTEND_2 = "extend_2";
	public static final String EXTEND_3 = "extend_3";
	public static final String EXTEND_4 = "extend_4";
	public static final String BANNER = "banner";
	public static final String RING_PAGER = "ring_pager";
    public static final String VOLUME = "volume";
    public static final String IS_SHOCK = "is_shock";
    public static final String NAP_INTERVAL = "nap_interval";
    public static final String NAP_WAKEUP_TIMES = "nap_wakeup_times";
    public static final String ON_OFF = "on_off";
    public static final String IS_GRADIENT = "is_gradient";

}
