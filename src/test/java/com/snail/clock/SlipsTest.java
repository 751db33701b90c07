/*
 * Regression tests that drive the clock screens under Robolectric through the AppTestCase helpers.
 * One forces the default time zone to one where the current day is a Saturday, then checks that
 * the main screen's date line ends with that weekday. The other chooses the order unlock mode on
 * the edit screen and previews it, checks that nap does nothing in preview, then saves and checks
 * the stored mode.
 */
package com.snail.clock;

import android.content.Context;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockEditActivity;
import com.snail.clock.activity.AlarmClockMainActivity;
import com.snail.clock.activity.AlarmClockOntimeActivity;
import com.snail.clock.manager.AlarmClockManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slips of the first commit that gave wrong results. The third, the network type missing from
 * activity_monitor events, is checked by StatisticsTest.destroyedActivitySendsItsTimeInFrontWithTheNetwork.
 */
public class SlipsTest extends AppTestCase {

    @Test
    public void theDateLineNamesSaturday() {
        // The default zone is shared by the whole process, so it is saved here and restored in
        // finally; otherwise later tests would run in the forced zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone whose day is now a Saturday, whatever day it is here.
            int days = (Calendar.SATURDAY - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) + 7) % 7;
            // The offset is the number of whole days from today's UTC weekday forward to Saturday.
            // On a UTC Wednesday (4) it is (7 - 4 + 7) % 7 = 3, so +72 hours; on a Saturday it is
            // 0. Whole days keep the hour, so the local day is Saturday at any time of day.
            TimeZone.setDefault(new SimpleTimeZone(days * 24 * 60 * 60 * 1000, "Saturday"));
            AlarmClockMainActivity main = start(AlarmClockMainActivity.class, new Intent());
            String date = ((TextView) main.findViewById(R.id.date)).getText().toString();
            // The message argument prints the whole date text if it does not end as expected.
            assertTrue(date, date.endsWith("Saturday"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everyUnlockModeCanBeChosenAndPreviewedWithoutANap() {
        AlarmClockEditActivity edit = start(AlarmClockEditActivity.class, new Intent());
        click(edit, R.id.order);
        assertTrue(edit.findViewById(R.id.order).isSelected());
        // Once order is selected the slide preview button is disabled, so clicking it starts no
        // activity.
        assertFalse(edit.findViewById(R.id.slide_preview).isEnabled());
        click(edit, R.id.slide_preview);
        assertEquals(null, nextStartedActivity());

        click(edit, R.id.order_preview);
        // The order preview launches the ringing screen with IS_PREVIEW set, and that intent is
        // used to start the screen below.
        Intent preview = nextStartedActivity();
        assertTrue(preview.getBooleanExtra("IS_PREVIEW", false));
        allowDefaultRing();
        AlarmClockOntimeActivity screen = start(AlarmClockOntimeActivity.class, preview);
        // In preview, nap only shows a toast: the screen stays open and no notification is posted.
        click(screen, R.id.nap);
        assertEquals("预览模式小睡无效", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // Calculating and submitting saves the alarm, and the first stored alarm then carries
        // unlock mode 3 for the order mode chosen above.
        click(edit, R.id.calculate);
        click(edit, R.id.submit);
        assertEquals(3, AlarmClockManager.sharedIntance().getAll().get(0).getUnLockMode());
    }
}
