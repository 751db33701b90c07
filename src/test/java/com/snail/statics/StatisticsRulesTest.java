/*
 * Unit checks of the statistics building blocks. They cover how KVMap merges, removes and writes
 * JSON, which keys an Event refuses, and how TimerRecorder and EventTimer measure time in their
 * unit and across background periods. They also check that EventDBManager keeps its cache and its
 * table in step through save, list, fail count and delete.
 */
package com.snail.statics;

import com.snail.clock.AppTestCase;
import com.snail.statics.db.EventCell;
import com.snail.statics.db.EventDBManager;
import com.snail.statics.event.Event;
import com.snail.statics.event.EventTimer;
import com.snail.statics.event.KVMap;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StatisticsRulesTest extends AppTestCase {

    @Test
    public void kvMapMergesRemovesAndBuildsJson() throws Exception {
        // Values of several types go in, including a Date. The merge replaces name and adds extra,
        // so 4 + 1 = 5 keys.
        KVMap map = new KVMap().put("name", "a").put("count", 1).put("on", true).put("at", new Date(0));
        map.mergeEventMap(new KVMap().put("name", "b").put("extra", 2.5));
        assertEquals("b", map.getString("name"));
        assertEquals(5, map.size());
        // getInt falls back to its default of 9 for extra, which holds a double, and getString
        // falls back for a missing key.
        assertEquals(9, map.getInt("extra", 9));
        assertEquals("df", map.getString("missing", "df"));

        // remove returns the removed values as a list, here [1], and null once the key is gone.
        assertEquals(Arrays.<Object>asList(1), map.remove("count"));
        assertNull(map.remove("count"));

        JSONObject json = map.buildJson();
        assertEquals("b", json.getString("name"));
        assertTrue(json.getBoolean("on"));
        assertEquals(2.5, json.getDouble("extra"), 0);
        // The Date is written as text in this pattern and parses back to the same instant.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US);
        assertEquals(new Date(0), format.parse(json.getString("at")));
        assertFalse(json.has("count"));
    }

    @Test
    public void reservedKeysAreRefusedByWholeName() throws Exception {
        Event event = new Event("e");
        // A key that only starts with a reserved name, such as os_extra, is accepted; each whole
        // reserved name throws.
        event.put("os_extra", "kept");
        for (String key : new String[]{"os", "net", "install_days", "stats_sdk_version"}) {
            try {
                event.put(key, "x");
                fail(key + " was taken");
            } catch (UnsupportedOperationException expected) {
            }
        }
        try {
            // A JSONObject holding a reserved key throws. Afterwards first is present in stats and
            // imei is not.
            event.put(new JSONObject("{\"first\":1,\"imei\":\"x\"}"));
            fail("imei was taken");
        } catch (UnsupportedOperationException expected) {
        }
        // The event's own keys appear under stats in the built JSON.
        JSONObject stats = event.buildJson().getJSONObject("stats");
        assertEquals("kept", stats.getString("os_extra"));
        assertEquals(1, stats.getInt("first"));
        assertFalse(stats.has("imei"));
    }

    @Test
    public void timersReportInTheirUnitAndDropBackgroundTimeOnlyWhenAsked() {
        long now = System.currentTimeMillis();
        TimerRecorder seconds = new TimerRecorder(TimeUnit.SECONDS);
        // A start 90000 ms ago gives 90 in seconds and 1.5 in minutes, both returned as strings.
        seconds.setStartTime(now - 90000);
        assertEquals(90, Float.parseFloat(seconds.duration()), 0.5);
        TimerRecorder minutes = new TimerRecorder(TimeUnit.MINUTES);
        minutes.setStartTime(now - 90000);
        assertEquals(1.5, Float.parseFloat(minutes.duration()), 0.01);
        // A negative offset larger than the 90 s elapsed would push the duration below zero, and
        // it is reported as "0".
        minutes.appendOffsetDuration(-200000);
        assertEquals("0", minutes.duration());

        EventTimer counting = new EventTimer("counting");
        // timerAppBackGround(false) makes a timer drop the time spent in the background, while the
        // default timer counts it.
        EventTimer pausing = new EventTimer("pausing").timerAppBackGround(false);
        for (EventTimer timer : new EventTimer[]{counting, pausing}) {
            timer.getTimerRecorder().setStartTime(System.currentTimeMillis() - 1000);
            timer.appEnterBackground();
            // Five seconds in the background.
            timer.getTimerRecorder().setStartTime(timer.getTimerRecorder().getStartTime() - 5000);
            // Moving the start back 5 s between the two calls stands for time in the background.
            // The counting timer keeps 1 + 5 = 6 s, while the pausing timer keeps only the 1 s
            // before it.
            timer.appBecomeActive();
        }
        assertEquals(6000, counting.duration(), 500);
        assertEquals(1000, pausing.duration(), 500);
    }

    @Test
    public void eventStoreKeepsItsCacheAndTableTogether() throws Exception {
        // Pending statistics work is settled before the store is used directly.
        idleStatistics();
        EventDBManager store = EventDBManager.sharedIntance();
        EventCell first = store.save(new JSONObject("{\"n\":1}"));
        EventCell second = store.save(new JSONObject("{\"n\":2}"));
        EventCell third = store.save(new JSONObject("{\"n\":3}"));
        // Saving null stores nothing and returns null.
        assertNull(store.save(null));

        // getList returns the cells in the order they were saved, up to the limit, and a negative
        // limit gives an empty list.
        List<EventCell> firstTwo = store.getList(2);
        assertEquals(Arrays.asList(first, second), firstTwo);
        assertTrue(store.getList(-1).isEmpty());

        // updateFail raises a cell's fail count by one and returns false for an id that has no
        // row.
        assertTrue(store.updateFail(third.getDbId()));
        assertEquals(1, third.getFailCount());
        assertFalse(store.updateFail(-5));

        // Delete accepts an id array, a single id or the cell itself, and the cache and the table
        // agree after each call.
        store.delete(new long[]{first.getDbId()});
        store.delete(second.getDbId());
        assertEquals(Arrays.asList(third), store.getAll());
        assertEquals(1, store.getDBCount());
        store.delete(third);
        assertEquals(0, store.getCount());
        assertEquals(0, store.getDBCount());
    }
}
