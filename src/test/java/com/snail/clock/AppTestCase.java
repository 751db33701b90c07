/*
 * Base class for Robolectric tests that run against the real application. It starts activities
 * through ActivityControllers, drives the main looper, and offers helpers for clicks, alarm-list
 * rows, media playback and the statistics worker. Every controller it creates is recorded. After
 * each test, those activities are paused, stopped and destroyed, then the app's singletons are
 * destroyed or their static fields set to null, so each test starts with fresh managers, players
 * and daemon state.
 */
package com.snail.clock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvetro.daemon.DaemonAPI;
import com.norvetro.daemon.utils.CustomAlarmManager;
import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.manager.WakeupRecordManager;
import com.snail.clock.manager.WallpagerManager;
import com.snail.clock.player.AlarmClockAudioPlayer;
import com.snail.clock.player.AudioPlayer;
import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.tack.TackManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric test on the app as SnailAppliction starts it; the process-wide singletons are reset
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock. idleFor also
        // moves the clock forward, so delayed tasks run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Recorded so that resetSingletons can shut down each activity.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Builds the activity a started intent names, as the phone would start it.
     */
    protected <T extends Activity> ActivityController<T> startController(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, and idle then runs whatever
        // those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return startController(type, intent).get();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * A row of the start screen's alarm list, laid out tall enough to hold every row.
     */
    protected static View row(Activity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs. The 720 by 5000 px layout then gives the list
        // room to bind every row, so rows below the first screen can be found. The result is null
        // when no row exists at that position.
        list.measure(0, 0);
        list.layout(0, 0, 720, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // idle lets the work posted by the click run before the caller checks the result.
        view.performClick();
        idle();
    }

    /**
     * Lets MediaPlayer play the bundled ring, as a phone's media framework would.
     */
    protected void allowDefaultRing() {
        allowSound(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.piano_defualt).toString());
    }

    protected static void allowSound(String path) {
        // ShadowMediaPlayer plays only sources registered through addMediaInfo. This source lasts
        // 3000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Waits until the statistics worker has handled what it was sent.
     */
    protected static void idleStatistics() throws Exception {
        // Reads TackManager's private worker Handler by reflection and drains its looper, so
        // queued statistics work is finished before assertions or teardown. The field must keep
        // the name "worker".
        Field worker = TackManager.class.getDeclaredField("worker");
        worker.setAccessible(true);
        shadowOf(((Handler) worker.get(TackManager.shareIntance())).getLooper()).idle();
    }

    @After
    public void resetSingletons() throws Exception {
        // Paused screens stop their clocks and countdowns.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Runs the callbacks posted while destroying the activities, before the managers they use
        // are torn down.
        idle();
        if (AlarmClockManager.sharedIntance() != null) {
            AlarmClockManager.sharedIntance().destroy();
        }
        if (WakeupRecordManager.sharedIntance() != null) {
            WakeupRecordManager.sharedIntance().destroy();
        }
        if (SnailStaticsAPI.sharedInstance() != null) {
            // The statistics queue is drained before destroy, so no queued task runs against a
            // destroyed API.
            idleStatistics();
            SnailStaticsAPI.sharedInstance().destroy();
        }
        DaemonAPI.getInstance().destroy();
        // These static instance fields are set to null by reflection, so the next test builds new
        // instances. Each name must match its field exactly, or getDeclaredField throws
        // NoSuchFieldException.
        clear(WallpagerManager.class, "intance");
        clear(AudioPlayer.class, "sInstance");
        clear(AlarmClockAudioPlayer.class, "sPlayer");
        clear(CustomAlarmManager.class, "sInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target object is null because the fields are static.
        field.set(null, null);
    }
}
