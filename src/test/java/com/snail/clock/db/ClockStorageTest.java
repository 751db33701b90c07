/*
 * Tests for alarm and wakeup-record persistence and for the table upgrade steps in AbsTable.
 * rebuildManagers drops the singleton managers and builds them again from the database, so any
 * value read afterwards comes from storage rather than from the cache. addAlarm saves an enabled
 * 7:30 workday alarm and idles so the save completes. The upgrade test runs a stub table against
 * an in-memory SQLite database and records which steps reach its upgrade hook.
 */
package com.snail.clock.db;

import android.database.sqlite.SQLiteDatabase;

import com.snail.clock.AppTestCase;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.manager.WakeupRecordManager;
import com.snail.clock.utils.RepeatCodeUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClockStorageTest extends AppTestCase {

    /**
     * The managers as SnailAppliction builds them, read again from the database.
     */
    private AlarmClockManager rebuildManagers() {
        // Both singletons are destroyed first, so the instances built below hold only what was
        // written to the database.
        AlarmClockManager.sharedIntance().destroy();
        WakeupRecordManager.sharedIntance().destroy();
        DBHelper.init(app());
        WakeupRecordManager.initIntance(app());
        return AlarmClockManager.initIntance(app(), true);
    }

    private AlarmClock addAlarm() {
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(7);
        alarm.setMinute(30);
        alarm.setRepeat(RepeatCodeUtil.calculateRepeatCodeWorkday());
        alarm.setName("work");
        alarm.setVolume(0.5f);
        alarm.setOnOff(true);
        AlarmClockManager.sharedIntance().add(alarm);
        // Idling runs the pending work of the save, so the id and update time are set before
        // callers read them.
        idle();
        return alarm;
    }

    @Test
    public void alarmsSurviveARestartWithTheirUpdatesAndDeletes() {
        AlarmClock alarm = addAlarm();
        // A positive id shows that the row got a database id when it was inserted.
        assertTrue(alarm.getId() > 0);

        AlarmClock stored = rebuildManagers().get(alarm.getId());
        assertEquals(7, stored.getHour());
        assertEquals("work", stored.getName());
        assertEquals(0.5f, stored.getVolume(), 0);
        assertTrue(stored.isOnOff());
        // The update time is stored as well. The record test below shows that it is part of what
        // ties a wakeup record to an alarm.
        assertEquals(alarm.getUpDateTime(), stored.getUpDateTime());

        stored.setHour(9);
        stored.setOnOff(false);
        AlarmClockManager.sharedIntance().update(stored);
        // The rebuild follows the update with no idle, so the change must already be written when
        // update returns.
        AlarmClock updated = rebuildManagers().get(alarm.getId());
        assertEquals(9, updated.getHour());
        assertFalse(updated.isOnOff());

        AlarmClockManager.sharedIntance().delete(updated);
        idle();
        // The manager's count after the delete and the database count after a rebuild must both
        // reach zero.
        assertEquals(0, AlarmClockManager.sharedIntance().getCount());
        assertEquals(0, rebuildManagers().getDBCount());
    }

    @Test
    public void aWakeupRecordedAsRungIsNotRecordedAgainAsMissed() {
        AlarmClock alarm = addAlarm();
        long wakeupTime = alarm.getUpDateTime() + 60 * 60 * 1000;

        // The rung record (true) is written first, so the missed record (false) for the same
        // alarm, time and label adds nothing. One record remains, with result true.
        WakeupRecord.staticsOnNoExit(alarm, wakeupTime, "Workdays", true);
        WakeupRecord.staticsOnNoExit(alarm, wakeupTime, "Workdays", false);

        List<WakeupRecord> records = WakeupRecordTable.shapeInstance().getAllDatas();
        assertEquals(1, records.size());
        assertTrue(records.get(0).result);
        assertTrue(WakeupRecord.hasWakeup(alarm, wakeupTime, "Workdays"));
        // A wakeup one minute later does not match, because hasWakeup compares the exact time.
        assertFalse(WakeupRecord.hasWakeup(alarm, wakeupTime + 60 * 1000, "Workdays"));
        // An edited alarm is another alarm for its records.
        alarm.setUpDateTime(alarm.getUpDateTime() + 1);
        // A change of just 1 ms in the update time is enough to break the match.
        assertFalse(WakeupRecord.hasWakeup(alarm, wakeupTime, "Workdays"));
    }

    /**
     * Records the steps it is given; a step to version 2 writes a table, then fails when asked to.
     */
    private static class StepTable extends AbsTable<Object> {
        /**
         * Each call to the hook appends "old->new", so the test can see which upgrades reached it.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * When set, the next step throws after creating its table, which lets the test check the
         * rollback.
         */
        boolean fail;

        StepTable() {
            // Only the upgrade methods are used here, so the other overrides return fixed values.
            super(null);
        }

        @Override
        protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            steps.add(oldVersion + "->" + newVersion);
            // The table this step creates shows whether the step's writes were kept or rolled
            // back.
            db.execSQL("CREATE TABLE step_" + newVersion + " (id INTEGER)");
            if (fail) {
                throw new IllegalStateException("step fails");
            }
        }

        @Override
        public String getCreateTableSql() {
            return null;
        }

        @Override
        protected android.content.ContentValues buildContentValues(Object data) {
            return null;
        }

        @Override
        protected long getDataDbId(Object data) {
            return 0;
        }

        @Override
        protected String getTableName() {
            return "step";
        }

        @Override
        protected Object readDataFromCursor(android.database.Cursor cursor) {
            return null;
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String name) {
        // sqlite_master lists the tables of the database, so any matching row means a table with
        // that name exists.
        android.database.Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{name});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void upgradesStepOneVersionAtATimeAndRollBackAFailedStep() {
        // A null path gives an in-memory database that exists only while it is open.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        StepTable table = new StepTable();

        // A step downward (2 to 1), a step from version 0, and a step that spans two versions (1
        // to 3) each reach no hook.
        table.doUpgrade(db, 2, 1);
        table.doUpgrade(db, 0, 2);
        table.doUpgrade(db, 1, 3);
        assertTrue(table.steps.isEmpty());

        // A one-version step from 1 to 2 runs the hook exactly once and keeps its table.
        table.doUpgrade(db, 1, 2);
        assertEquals("[1->2]", table.steps.toString());
        assertTrue(hasTable(db, "step_2"));

        // Dropping step_2 lets the failing run below show whether its table survives.
        db.execSQL("DROP TABLE step_2");
        table.fail = true;
        // When the step throws, upgradeTable returns false, the table it created is gone and no
        // transaction is left open, so the step's writes were rolled back.
        assertFalse(table.upgradeTable(db, 1, 2));
        assertFalse(hasTable(db, "step_2"));
        assertFalse(db.inTransaction());
    }
}
