/*
 * Robolectric tests for the daemon library as the app sets it up: waking the clock process, a
 * one-shot custom alarm, and file-based process locks. The first test waits for intents the daemon
 * sends asynchronously, then delivers the wake-up broadcast and checks a per-package counter in
 * the daemon preferences. The alarm test schedules through the shadow AlarmManager and fires its
 * PendingIntent by hand. The lock test works on a file under the app's files directory.
 */
package com.norvetro.daemon;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norvetro.daemon.utils.CustomAlarm;
import com.norvetro.daemon.utils.CustomAlarmManager;
import com.norvetro.daemon.utils.DaemonProcessAlarm;
import com.norvetro.daemon.utils.ProcessLock;
import com.snail.clock.AppTestCase;
import com.snail.clock.receiver.ClockProcessReceiver;
import com.snail.clock.service.AlarmClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DaemonTest extends AppTestCase {

    /**
     * Polls up to 250 times, 20 ms apart, which is about 5 s, for an explicit intent to className;
     * intents that also name a package are skipped. Each round scans a copy, so intents added
     * during the scan do not disturb the loop. If nothing matches, it throws AssertionError.
     */
    private Intent awaitIntent(List<Intent> sent, String className) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Intent intent : new ArrayList<>(sent)) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)
                        && intent.getPackage() == null) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing sent to " + className);
    }

    @Test
    public void theMainProcessStartsAndWakesTheGoneClockProcess() throws Exception {
        // SnailAppliction attached the daemon in the main process; the ":iClock" process is not running.
        assertEquals(app().getPackageName(), DaemonAPI.getInstance().getProcessName());
        // The clock service must have been started before the test looks for the wake-up
        // broadcast.
        awaitIntent(shadowOf(app()).getAllStartedServices(), AlarmClockService.class.getName());
        Intent wakeUp = awaitIntent(shadowOf(app()).getBroadcastIntents(), ClockProcessReceiver.class.getName());

        // The counter is stored under the package name in the "daemon" preferences and reads 0 if
        // it was never set.
        int before = app().getSharedPreferences("daemon", Context.MODE_PRIVATE).getInt(app().getPackageName(), 0);
        ((BroadcastReceiver) Class.forName(wakeUp.getComponent().getClassName()).newInstance()).onReceive(app(), wakeUp);
        // A broadcast that did not come from the daemon must leave the counter alone. Two
        // deliveries, only one of them from the daemon, must give exactly one increment.
        new ClockProcessReceiver().onReceive(app(), new Intent("not.from.the.daemon"));
        assertEquals(before + 1, app().getSharedPreferences("daemon", Context.MODE_PRIVATE).getInt(app().getPackageName(), 0));
    }

    @Test
    public void aCustomAlarmFiresOnceAndHandsItsIdToTheListener() throws Exception {
        // The daemon's alarm is registered under the name "daemon", and an unknown name returns
        // null.
        CustomAlarm alarm = DaemonProcessAlarm.getAlarm(app());
        assertSame(alarm, CustomAlarmManager.getInstance(app()).getAlarm("daemon"));
        assertNull(CustomAlarmManager.getInstance(app()).getAlarm(""));

        final List<Integer> fired = new ArrayList<>();
        long start = SystemClock.elapsedRealtime();
        // Robolectric's clock does not move between reading start and scheduling the alarm, so the
        // trigger time must equal start + 20000 exactly. The negative id must reach the listener
        // unchanged.
        alarm.alarmOneTime(-123, 20000L, true, new CustomAlarm.OnAlarmListener() {
            @Override
            public void onAlarm(int alarmId) {
                fired.add(alarmId);
            }
        });
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.getType());
        assertEquals(start + 20000L, scheduled.getTriggerAtMs());

        // Sending the PendingIntent twice checks that a one-time alarm calls its listener only
        // once, so fired holds just -123.
        scheduled.operation.send();
        idle();
        scheduled.operation.send();
        idle();
        assertEquals("[-123]", fired.toString());
    }

    @Test
    public void processLocksAreHeldOnceUntilReleased() throws Exception {
        String path = new File(app().getFilesDir(), "locks/probe.lock").getPath();
        // While this lock is held, tryLock on the same path returns null and isLocked returns
        // true.
        FileLock held = ProcessLock.lock(path);
        assertTrue(held.isValid());
        assertNull(ProcessLock.tryLock(path));
        assertTrue(ProcessLock.isLocked(path));

        // After release, the lock is invalid and the path can be locked again. The second lock is
        // also released so the file is left free.
        ProcessLock.release(held);
        assertFalse(held.isValid());
        assertFalse(ProcessLock.isLocked(path));
        FileLock again = ProcessLock.tryLock(path);
        assertNotNull(again);
        ProcessLock.release(again);
        // A null path returns null instead of throwing.
        assertNull(ProcessLock.lock(null));
    }
}
