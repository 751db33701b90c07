/*
 * Checks the clock's rules: repeat-day bit codes and their presets, the next ring time and
 * countdown, the order of the alarm list, the bounds of the nap length, and the rate of the frame
 * loop. Small helpers build alarms from a Calendar's hour and minute. Another helper reads the
 * edit screen's seven day toggles back into a bit code, so assertions can compare codes as plain
 * numbers. Screens are started and driven through AppTestCase's start and click helpers, and the
 * results are read from the views, the preferences and the alarm manager.
 */
package com.snail.clock;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockEditActivity;
import com.snail.clock.activity.AlarmClockMainActivity;
import com.snail.clock.activity.SettingActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.fragment.AlarmClockEditFragment;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.Flow;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.clock.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClockRulesTest extends AppTestCase {

    /**
     * One day in milliseconds, 86,400,000. Adding it to a Calendar's time ignores daylight-saving
     * shifts, so assertions that use it allow an hour of tolerance.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Toggle ids in Sunday-first order, so index i maps to bit 1 << i in checkedDays. This is the
     * same order as Calendar.DAY_OF_WEEK minus one.
     */
    private static final int[] DAYS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};

    /**
     * Only hour and minute are taken from the Calendar and the date is dropped, so the alarm's
     * next ring is whatever the code under test derives from the time of day.
     */
    private static AlarmClock alarm(Calendar at, int repeat, boolean on) {
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(at.get(Calendar.MINUTE));
        alarm.setRepeat(repeat);
        alarm.setOnOff(on);
        return alarm;
    }

    /**
     * Now moved by the given minutes, on a whole minute.
     */
    private static Calendar inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Zeroing seconds and milliseconds makes the result equal a ring time computed from hour
        // and minute alone, so assertEquals can compare exactly. The returned instant can
        // therefore lie up to a minute earlier than now plus the given minutes.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static int checkedDays(View repeatView) {
        int repeat = 0;
        for (int day = 0; day < 7; day++) {
            // Builds the code bit by bit: with Monday to Friday checked, bits 1 to 5 give
            // 2+4+8+16+32 = 62, and all seven give 127.
            repeat |= ((ToggleButton) repeatView.findViewById(DAYS[day])).isChecked() ? 1 << day : 0;
        }
        return repeat;
    }

    @Test
    public void repeatCodesNameTheirPresetAndThePresetsSetTheDays() {
        int weekend = RepeatCodeUtil.SUNDAY | RepeatCodeUtil.SATURDAY;
        assertEquals(62, RepeatCodeUtil.calculateRepeatCodeWorkday());
        assertTrue(RepeatCodeUtil.isEveryday(127));
        assertTrue(RepeatCodeUtil.isWeekend(RepeatCodeUtil.SATURDAY));
        assertFalse(RepeatCodeUtil.isWeekend(weekend | RepeatCodeUtil.MONDAY));
        assertTrue(RepeatCodeUtil.isWorkDay(RepeatCodeUtil.WEDNESDAY));
        assertTrue(RepeatCodeUtil.hasDayOfWeek(RepeatCodeUtil.FRIDAY, Calendar.FRIDAY));
        assertFalse(RepeatCodeUtil.hasDayOfWeek(RepeatCodeUtil.FRIDAY, Calendar.SATURDAY));
        // The repeat code alone picks the label resource: 0 reads as once, all seven bits as every
        // day, Saturday with Sunday as weekend, and a lone Monday still falls under the
        // working-day label.
        assertEquals(R.string.once, alarm(inMinutes(0), 0, true).mathRepeaNameResIds());
        assertEquals(R.string.everyday, alarm(inMinutes(0), 127, true).mathRepeaNameResIds());
        assertEquals(R.string.weekend, alarm(inMinutes(0), weekend, true).mathRepeaNameResIds());
        assertEquals(R.string.working_day, alarm(inMinutes(0), RepeatCodeUtil.MONDAY, true).mathRepeaNameResIds());

        // The edit screen loads the alarm passed in the intent, so its weekend preset must show as
        // selected and its toggles must carry exactly the weekend bits.
        AlarmClock weekendAlarm = alarm(inMinutes(0), weekend, true);
        AlarmClockEditActivity edit = start(AlarmClockEditActivity.class,
                new Intent().putExtra(AlarmClockEditFragment.INTENT_KEY, weekendAlarm));
        View repeatView = edit.findViewById(R.id.repeatView);
        assertTrue(edit.findViewById(R.id.weekend).isSelected());
        assertEquals(weekend, checkedDays(repeatView));

        click(edit, R.id.everyday);
        assertEquals(127, checkedDays(repeatView));
        assertTrue(edit.findViewById(R.id.everyday_text).isSelected());
        click(edit, R.id.working_day);
        assertEquals(62, checkedDays(repeatView));
        // Tapping Saturday after the working-day preset leaves the working-day label selected, so
        // one added day does not move the preset selection.
        click(edit, R.id.saturday);
        assertTrue(edit.findViewById(R.id.working_day).isSelected());
        // Once clears every toggle, and submitting stores that code, 0, on the manager's first
        // alarm.
        click(edit, R.id.once);
        assertEquals(0, checkedDays(repeatView));
        click(edit, R.id.submit);
        assertEquals(0, AlarmClockManager.sharedIntance().getAll().get(0).getRepeat());
    }

    @Test
    public void nextRingTimeComesFromTheDayTheRepeatAndTheNap() {
        Calendar ahead = inMinutes(60);
        Calendar behind = inMinutes(-60);
        long now = System.currentTimeMillis();
        // ahead is a whole minute one hour from now, so the next ring is exactly that instant,
        // with no day added.
        assertEquals(ahead.getTimeInMillis(), AlarmtUtil.calculateNextTime(alarm(ahead, 0, true)));
        // A one-time ring already past today moves to tomorrow. The hour of tolerance covers a
        // daylight-saving change between the two days.
        assertEquals(behind.getTimeInMillis() + DAY, AlarmtUtil.calculateNextTime(alarm(behind, 0, true)), 60 * 60 * 1000);
        // A switched-off alarm has no next time and no countdown; both are 0.
        assertEquals(0, AlarmtUtil.calculateNextTime(alarm(ahead, 0, false)));
        assertEquals(0, AlarmtUtil.getCountDown(alarm(ahead, 0, false)));

        // A nap before the ring time wins; a past one-time ring gives way to the nap.
        long nap = inMinutes(5).getTimeInMillis();
        // The nap five minutes out is earlier than ahead's ring in 60 minutes and earlier than
        // behind's ring moved to tomorrow, so both cases return the nap.
        for (Calendar at : new Calendar[]{ahead, behind}) {
            AlarmClock napping = alarm(at, 0, true);
            napping.setNapWakeupTime(nap);
            assertEquals(nap, AlarmtUtil.calculateNextTime(napping));
        }

        // Only today's weekday: a time already past today waits a week.
        Calendar todayBehind = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting one lines it up with the bit
        // layout of DAYS; on a Wednesday this is 1 << 3 = 8.
        int today = 1 << (todayBehind.get(Calendar.DAY_OF_WEEK) - 1);
        todayBehind.set(Calendar.HOUR_OF_DAY, behind.get(Calendar.HOUR_OF_DAY));
        todayBehind.set(Calendar.MINUTE, behind.get(Calendar.MINUTE));
        todayBehind.set(Calendar.SECOND, 0);
        todayBehind.set(Calendar.MILLISECOND, 0);
        // behind can fall on yesterday when the test runs just after midnight, so the expected
        // value is built from today's date. If that time has already passed it moves seven days
        // on; otherwise it stays today.
        long expected = todayBehind.getTimeInMillis() <= now ? todayBehind.getTimeInMillis() + 7 * DAY : todayBehind.getTimeInMillis();
        assertEquals(expected, AlarmtUtil.calculateNextTime(alarm(behind, today, true)), 60 * 60 * 1000);
        // The nap beats a repeating ring too, however far away its next weekday lies.
        AlarmClock repeating = alarm(behind, today, true);
        repeating.setNapWakeupTime(nap);
        assertEquals(nap, AlarmtUtil.calculateNextTime(repeating));

        long countDown = AlarmtUtil.getCountDown(alarm(ahead, 0, true));
        // Because ahead's seconds were zeroed, between 59 and 60 minutes remain, never more than
        // an hour.
        assertTrue(countDown > 59 * 60 * 1000 && countDown <= 60 * 60 * 1000);
        // 3,723,000 ms is 1 h 2 min 3 s; the three flags choose which of hours, minutes and
        // seconds appear.
        assertEquals("01:02:03", AlarmtUtil.displayTime(true, true, true, 3723000));
        // Without seconds the minute under way counts as a whole one.
        assertEquals("01:03", AlarmtUtil.displayTime(true, true, false, 3723000));
        // With hours off, 125,000 ms shows as 2 minutes and 5 seconds.
        assertEquals("02:05", AlarmtUtil.displayTime(false, true, true, 125000));
    }

    @Test
    public void theListShowsSwitchedOnAlarmsSoonestFirstThenSwitchedOffOnesByTime() {
        AlarmClockMainActivity main = start(AlarmClockMainActivity.class, new Intent());
        String[] names = {"later", "off six", "soon"};
        Calendar six = Calendar.getInstance();
        six.set(Calendar.HOUR_OF_DAY, 6);
        six.set(Calendar.MINUTE, 0);
        // Added out of order on purpose: the list must put the switched-on alarms first by nearest
        // ring, 30 minutes before 120, and then the switched-off one at six.
        AlarmClock[] alarms = {alarm(inMinutes(120), 0, true), alarm(six, 0, false), alarm(inMinutes(30), 0, true)};
        for (int i = 0; i < alarms.length; i++) {
            alarms[i].setName(names[i]);
            AlarmClockManager.sharedIntance().add(alarms[i]);
        }
        idle();
        String[] shown = new String[4];
        // Rows are read from position 1. The expected empty fourth name belongs to a row this test
        // did not add.
        for (int position = 1; position <= 4; position++) {
            shown[position - 1] = ((TextView) row(main, position).findViewById(R.id.name)).getText().toString();
        }
        assertEquals("[soon, later, off six, ]", java.util.Arrays.toString(shown));
    }

    @Test
    public void napLengthStaysBetweenOneMinuteAndThreeHours() {
        // Each pair is a stored nap length sitting on one bound plus the button that would step
        // past it: 1 minute with minus, 3 hours with plus.
        int[][] steps = {{60 * 1000, R.id.sub}, {3 * 60 * 60 * 1000, R.id.add}};
        String[] shown = {"1min", "3h"};
        for (int i = 0; i < steps.length; i++) {
            SharedPreferencesHelper.getUseSttingSharedPreferences(app()).edit().putInt("use_setting_nap", steps[i][0]).apply();
            SettingActivity settings = start(SettingActivity.class, new Intent());
            assertEquals(shown[i], ((TextView) settings.findViewById(R.id.time)).getText().toString());
            click(settings, steps[i][1]);
            // Stepping past either bound does not clamp; the length resets to 5 minutes, both on
            // screen and in the preferences.
            assertEquals("5min", ((TextView) settings.findViewById(R.id.time)).getText().toString());
            assertEquals(5 * 60 * 1000, SharedPreferencesHelper.getUseSttingSharedPreferences(app()).getInt("use_setting_nap", 0));
        }

        // A stored 30 s lies below the minimum, so nap falls back to 5 minutes from now. The
        // second of tolerance covers the time between reading the clock and the call.
        SharedPreferencesHelper.getUseSttingSharedPreferences(app()).edit().putInt("use_setting_nap", 30 * 1000).apply();
        AlarmClock alarm = alarm(inMinutes(0), 0, true);
        AlarmClockManager.sharedIntance().add(alarm);
        long before = System.currentTimeMillis();
        AlarmClockManager.sharedIntance().nap(app(), alarm);
        assertEquals(before + 5 * 60 * 1000, alarm.getNapWakeupTime(), 1000);
    }

    @Test
    public void theFrameLoopRunsAtItsRate() throws Exception {
        // The loop's handler is private, so reflection reaches its Looper, whose shadow lets the
        // test run queued frames by hand.
        Field field = Flow.class.getDeclaredField("handler");
        field.setAccessible(true);
        Flow flow = Flow.getMe();
        ShadowLooper looper = shadowOf(((Handler) field.get(flow)).getLooper());
        final int[] frames = {0};
        Flow.IFlow counter = new Flow.IFlow() {
            @Override
            public boolean canFlow() {
                return true;
            }

            @Override
            public void onFlow() {
                frames[0]++;
            }
        };
        // At 10 frames per second, each frame waits 100 ms.
        flow.setFPS(10);
        // Removed and added again while its next frame waits, it still keeps one loop.
        flow.addIFlow(counter);
        looper.idle();
        flow.remove(counter);
        flow.addIFlow(counter);
        looper.idle();
        // Frames from the setup steps are discarded so that only the timed loop below is counted.
        frames[0] = 0;
        // The frame's time is wall time: each step lets a frame's interval pass on both clocks.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            looper.idleFor(Duration.ofMillis(100));
        }
        // The counter is removed and the rate reset before asserting, so these steps run even when
        // the count check fails.
        flow.remove(counter);
        flow.setFPS(0);
        // Ten 100 ms steps at 10 fps give about ten frames; one either way is allowed for where
        // the first frame falls.
        assertEquals(10, frames[0], 1);
    }
}
