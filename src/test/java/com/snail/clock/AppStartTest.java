/*
 * Starts the app twice, as a user would, and checks the first screen: the clock app's launcher
 * activity with its one default alarm, and the daemon demo under its own application class. Each
 * test draws the activity's window into a bitmap and writes it out as a PNG. The screen is a fixed
 * 360x640 dp xhdpi size, and native graphics make the drawing real.
 */
package com.snail.clock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvetro.daemon.test.MainActivity;
import com.norvetro.daemon.test.MyApplication;
import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockMainActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.utils.RepeatCodeUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The two starts of the README: each resumes the launcher activity as a phone would and saves its
 * screen under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestCase {

    @Test
    public void clockStartsWithTheWorkdayAlarmSwitchedOff() throws Exception {
        // The launcher intent picks the activity from the manifest, so the test does not name a
        // class itself.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Time for the statistics upload (3 s off wifi) to reach the server.
        idleFor(4000);
        // A real sleep on top of the simulated 4 s lets work on other threads finish.
        Thread.sleep(1000);

        assertTrue(activity instanceof AlarmClockMainActivity);
        // A fresh install holds exactly one alarm: 8:00 on workdays, switched off.
        List<AlarmClock> alarms = AlarmClockManager.sharedIntance().getAll();
        assertEquals(1, alarms.size());
        AlarmClock alarm = alarms.get(0);
        assertEquals(8, alarm.getHour());
        assertEquals(0, alarm.getMinute());
        assertEquals(RepeatCodeUtil.calculateRepeatCodeWorkday(), alarm.getRepeat());
        assertFalse(alarm.isOnOff());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The adapter has two items for the one alarm, and the alarm's row is at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Workdays", ((TextView) row.findViewById(R.id.repaet_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.unedit_on_off).getVisibility());
        save(activity, "clock");
    }

    @Test
    @Config(application = MyApplication.class)
    public void daemonDemoStarts() throws Exception {
        save(start(MainActivity.class, new Intent()), "daemon-demo");
        // The first Daemon-tagged log line must begin with getUserSerial-->.
        assertTrue(ShadowLog.getLogsForTag("Daemon").get(0).msg.startsWith("getUserSerial-->"));
    }

    /**
     * Draws the whole decor view, at its laid-out size, into an ARGB_8888 bitmap. The view must
     * already have a non-zero size, or createBitmap throws.
     */
    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws.
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}
