/*
 * Drives the clock's screens and service from end to end: adding, editing, switching and deleting
 * alarms from the main list, firing a scheduled system alarm into the ring screen, then napping or
 * closing. It also covers the service's review of missed rings, choosing a ring and a wallpaper,
 * and the settings screen. Each screen is started from the intent the previous one fired, checked
 * by startNext, so every step follows the path a user takes. Results are read back from the alarm
 * table, the shadow AlarmManager and NotificationManager, and the shared preferences the app
 * writes. A small content provider answers the media queries.
 */
package com.snail.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockEditActivity;
import com.snail.clock.activity.AlarmClockMainActivity;
import com.snail.clock.activity.AlarmClockOntimeActivity;
import com.snail.clock.activity.RingSelectActivity;
import com.snail.clock.activity.SettingActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.bubbleSeekBar.BubbleSeekBar;
import com.snail.clock.db.AlarmClockTable;
import com.snail.clock.db.WakeupRecordTable;
import com.snail.clock.fragment.LocalMusicFragment;
import com.snail.clock.fragment.SystemRingFragment;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.manager.WallpagerManager;
import com.snail.clock.player.AlarmClockAudioPlayer;
import com.snail.clock.player.AudioPlayer;
import com.snail.clock.service.AlarmClockService;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.clock.utils.SharedPreferencesHelper;
import com.snail.clock.view.EditTimePickerView;
import com.snail.clock.wallpager.SettingWallpagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the clock's screens, each run from the screen or service the phone would start.
 */
public class ClockScreensTest extends AppTestCase {

    /**
     * Starts the main list with ACTION_MAIN, as a launcher would.
     */
    private AlarmClockMainActivity startMain() {
        return start(AlarmClockMainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Takes the next activity the app started and fails unless it targets the expected class. It
     * then starts that class with the same intent, so the extras arrive as the app set them.
     */
    private <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * NumberPicker.setValue does not call the value-change listener, so the edit view's
     * onValueChange is invoked by hand with the old and new values, as a user's scroll would do.
     */
    private static void pick(Activity edit, int pickerId, int value) {
        NumberPicker picker = (NumberPicker) edit.findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        ((EditTimePickerView) edit.findViewById(R.id.picker_view)).onValueChange(picker, old, value);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Collects the trigger times of every alarm the shadow AlarmManager holds; tests compare them
     * with calculateNextTime to show an alarm was scheduled.
     */
    private List<Long> scheduledTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    /**
     * Reads the alarm from the database table rather than the in-memory manager, so assertions see
     * what was persisted. It returns null when no row has the id, which makes callers fail on
     * dereference.
     */
    private AlarmClock stored(int id) {
        for (AlarmClock alarm : AlarmClockTable.shapeInstance().getAllDatas()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void addingAnAlarmStoresSchedulesAndListsIt() {
        AlarmClockMainActivity main = startMain();
        click(main, R.id.add);
        AlarmClockEditActivity edit = startNext(AlarmClockEditActivity.class);
        // A screen opened from the add button carries no alarm, so it shows the add title.
        assertEquals("Add alarm", text(edit.getWindow().getDecorView(), R.id.title));

        pick(edit, R.id.hour, 6);
        pick(edit, R.id.minute, 45);
        idle();
        // Once the picks settle, the countdown shows hours, minutes and seconds as two digits
        // each.
        assertTrue(text(edit.getWindow().getDecorView(), R.id.count_down).matches("\\d\\d:\\d\\d:\\d\\d"));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Gym");
        click(edit, R.id.weekend);
        // Monday tapped after the weekend preset is added to it, giving Saturday, Sunday and
        // Monday.
        click(edit, R.id.monday);
        // Each click here is checked below: order sets unlock mode 2, and the gradient and shock
        // clicks leave both off.
        click(edit, R.id.order);
        click(edit, R.id.gradient_text);
        click(edit, R.id.shock_icon);
        ((BubbleSeekBar) edit.findViewById(R.id.volume_sk)).setProgress(40);
        click(edit, R.id.submit);
        assertTrue(edit.isFinishing());

        // Index 1 is used because the manager's list already holds an alarm. The id is then
        // matched against the table to show the new alarm was persisted.
        AlarmClock added = AlarmClockManager.sharedIntance().getAll().get(1);
        assertEquals(added.getId(), stored(added.getId()).getId());
        assertEquals("Gym", added.getName());
        assertEquals(6, added.getHour());
        assertEquals(45, added.getMinute());
        assertEquals(RepeatCodeUtil.SATURDAY | RepeatCodeUtil.SUNDAY | RepeatCodeUtil.MONDAY, added.getRepeat());
        assertEquals(2, added.getUnLockMode());
        assertFalse(added.isGradient());
        assertFalse(added.isShock());
        assertEquals(0.4f, added.getVolume(), 0.001);
        assertTrue(added.isOnOff());
        // The system alarm scheduled on submit falls at the alarm's computed next ring.
        assertTrue(scheduledTimes().contains(AlarmtUtil.calculateNextTime(added)));
        // Switched on, it comes before the switched-off workday alarm.
        assertEquals("Gym", text(row(main, 1), R.id.name));
    }

    @Test
    public void editingAnAlarmFromItsRowUpdatesIt() {
        AlarmClockMainActivity main = startMain();
        View row = row(main, 1);
        // The first click on a row expands it and shows its edit panel; only then can the edit
        // button be reached.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.clock_edit).getVisibility());
        row.findViewById(R.id.edit).performClick();
        AlarmClockEditActivity edit = startNext(AlarmClockEditActivity.class);
        assertEquals("Edit alarm", text(edit.getWindow().getDecorView(), R.id.title));
        // The existing alarm is loaded into the pickers, and its hour is 8.
        assertEquals(8, ((NumberPicker) edit.findViewById(R.id.hour)).getValue());

        pick(edit, R.id.minute, 15);
        click(edit, R.id.submit);
        AlarmClock alarm = AlarmClockManager.sharedIntance().getAll().get(0);
        assertEquals(15, alarm.getMinute());
        assertEquals(15, stored(alarm.getId()).getMinute());
        // Saving an edited alarm replaces it, so the count stays at 1.
        assertEquals(1, AlarmClockManager.sharedIntance().getCount());
    }

    @Test
    public void anAlarmIsSwitchedOnAndOffFromItsRow() {
        AlarmClockMainActivity main = startMain();
        AlarmClock alarm = AlarmClockManager.sharedIntance().getAll().get(0);
        // The collapsed row has its own switch. Turning it on persists the change, shows the timer
        // area and schedules a system alarm.
        row(main, 1).findViewById(R.id.unedit_on_off).performClick();
        idle();
        assertTrue(stored(alarm.getId()).isOnOff());
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.timer_ly).getVisibility());
        assertFalse(scheduledTimes().isEmpty());

        View row = row(main, 1);
        row.performClick();
        // The expanded row's switch turns the alarm back off, and the collapsed switch shows
        // again.
        row.findViewById(R.id.on_off).performClick();
        idle();
        assertFalse(stored(alarm.getId()).isOnOff());
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.unedit_on_off).getVisibility());
    }

    @Test
    public void anAlarmIsDeletedOnlyAfterConfirmation() {
        AlarmClockMainActivity main = startMain();
        // The first pass cancels and the second confirms, both through the same row and dialog.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            View row = row(main, 1);
            row.performClick();
            row.findViewById(R.id.delete).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Delete this alarm?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            idle();
        }
        // Confirming removes the alarm from memory and from the table, while the list adapter
        // still reports one item.
        assertEquals(0, AlarmClockManager.sharedIntance().getCount());
        assertTrue(AlarmClockTable.shapeInstance().getAllDatas().isEmpty());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * A one-time alarm for the next minute, with vibration and fade-in.
     */
    private AlarmClock addAlarmForNextMinute() {
        // Adding one minute to now keeps the ring within the next minute. No repeat is set, so it
        // rings once.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(next.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(next.get(Calendar.MINUTE));
        alarm.setOnOff(true);
        alarm.setShock(true);
        alarm.setGradient(true);
        alarm.setVolume(0.6f);
        AlarmClockManager.sharedIntance().add(alarm);
        idle();
        return alarm;
    }

    /**
     * The alarm service as the phone runs it; its system alarm fires, and the ring screen opens.
     */
    private AlarmClockOntimeActivity ring(AlarmClock alarm) throws Exception {
        // The earliest system alarm must match this alarm's next ring. Sending its PendingIntent
        // does what the phone does at that moment, and the ring screen must be the next activity
        // started.
        Robolectric.buildService(AlarmClockService.class).create();
        allowDefaultRing();
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(AlarmtUtil.calculateNextTime(alarm), scheduled.getTriggerAtMs());
        scheduled.operation.send();
        idle();
        return startNext(AlarmClockOntimeActivity.class);
    }

    @Test
    public void aFiredSystemAlarmRingsAndRecordsTheWakeup() throws Exception {
        AlarmClock alarm = addAlarmForNextMinute();
        ring(alarm);
        AlarmClockAudioPlayer player = AlarmClockAudioPlayer.getInstance(app());
        assertTrue(player.isPlaying());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Five seconds of looper time let the fade-in finish. The final level is the maximum times
        // 0.6, rounded down, so a maximum of 15 gives 9.
        idleFor(5000);
        assertEquals((int) (player.getMaxVolume() * 0.6f), player.getSystemVolume());
        // The ring is logged against the alarm's ring time with the once label.
        assertTrue(WakeupRecord.hasWakeup(alarm, AlarmtUtil.calculateNextTime(alarm), app().getString(R.string.once)));
    }

    @Test
    public void anAlarmWithoutARingGivesTheVolumeBackWhenItStops() {
        AlarmClockAudioPlayer player = AlarmClockAudioPlayer.getInstance(app());
        // Music volume is set to 3 before playing. Whatever the alarm sets while playing, stopping
        // must restore 3 even though there is no ring sound.
        player.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        AlarmClock alarm = new AlarmClock();
        alarm.setRingUrl(RingSelectActivity.NO_RING_URL);
        alarm.setVolume(0.6f);
        player.playAlarmClock(alarm);
        player.stop();
        assertEquals(3, player.getSystemVolume());
    }

    private void setNapLength(int millis) {
        SharedPreferencesHelper.getUseSttingSharedPreferences(app()).edit().putInt("use_setting_nap", millis).apply();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void napSchedulesTheNapTimeAndShowsItsNotification() throws Exception {
        // A 2-minute nap makes the expected nap time easy to bracket.
        setNapLength(2 * 60 * 1000);
        AlarmClock alarm = addAlarmForNextMinute();
        AlarmClockOntimeActivity screen = ring(alarm);
        long before = System.currentTimeMillis();
        click(screen, R.id.nap);

        long napTime = stored(alarm.getId()).getNapWakeupTime();
        // The nap time is bracketed by the clock read before the click and after it, each plus two
        // minutes.
        assertTrue(napTime >= before + 2 * 60 * 1000 && napTime <= System.currentTimeMillis() + 2 * 60 * 1000);
        // The nap is scheduled as a system alarm, one notification announces it, and the ring
        // screen closes.
        assertTrue(scheduledTimes().contains(napTime));
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNapNotificationsCloseCancelsTheNap() throws Exception {
        AlarmClock alarm = addAlarmForNextMinute();
        click(ring(alarm), R.id.nap);
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a throwaway parent, so the close button
        // can be clicked like a real view.
        View content = notification.contentView.apply(app(), new FrameLayout(app()));
        content.findViewById(R.id.close).performClick();
        idle();

        // Closing clears the nap, turns the one-time alarm off and removes the notification.
        AlarmClock closed = stored(alarm.getId());
        assertEquals(0, closed.getNapWakeupTime());
        assertFalse(closed.isOnOff());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void closeOnTheRingScreenSwitchesAOneTimeAlarmOff() throws Exception {
        AlarmClock alarm = addAlarmForNextMinute();
        AlarmClockOntimeActivity screen = ring(alarm);
        // Close on a one-time alarm's ring screen turns the alarm off in the table and ends the
        // screen.
        click(screen, R.id.close);
        assertFalse(stored(alarm.getId()).isOnOff());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theServiceReviewRecordsEachPastRingOnceAsMissed() {
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(hourAgo.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(hourAgo.get(Calendar.MINUTE));
        // Every weekday bit plus Sunday and Saturday makes the alarm ring each day. With an update
        // time three days back and a ring time an hour ago, at least three past rings lie in
        // between.
        alarm.setRepeat(RepeatCodeUtil.calculateRepeatCodeWorkday() | RepeatCodeUtil.SUNDAY | RepeatCodeUtil.SATURDAY);
        alarm.setUpDateTime(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
        alarm.setOnOff(true);
        AlarmClockManager.sharedIntance().add(alarm);
        idle();
        List<Calendar> missed = alarm.getAgoTimeSeries();
        assertTrue(missed.size() >= 3);

        // Running the review twice checks that rings already recorded are not recorded again.
        for (int review = 0; review < 2; review++) {
            AlarmClockService.reviewAlarmResult(app());
            Intent command = shadowOf(app()).getNextStartedService();
            // Other services may have been started first, so started intents are skipped until one
            // carries the command extra.
            while (!command.hasExtra("command")) {
                command = shadowOf(app()).getNextStartedService();
            }
            // The service is built with that intent and given a start command, as the system would
            // deliver it.
            Robolectric.buildService(AlarmClockService.class, command).create().startCommand(0, 1);
        }

        List<WakeupRecord> records = WakeupRecordTable.shapeInstance().getAllDatas();
        // There is one record per past ring, each marked as not woken and tied to this alarm.
        assertEquals(missed.size(), records.size());
        for (WakeupRecord record : records) {
            assertFalse(record.result);
            assertEquals(alarm.getId(), record.alarmId);
        }
    }

    /**
     * Media files on the phone's storage, as its media provider lists them.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, and the single row supplies
            // a file name and a path, so it fits only a two-column projection in that order. Any
            // other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{"song.mp3", "/sdcard/Music/song.mp3"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the first attached support fragment of the given type, and fails the test when none
     * is attached.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pickRing(ListFragment page, int position) {
        // Idling first lets the page load its list. The item view comes from the adapter because
        // no layout has run, and the click then reaches the page's item listener.
        idle();
        ListView list = page.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void aRingIsChosenFromTheSystemAndLocalPagesAndReturned() {
        // Registering the provider under the media authority makes the local music page see one
        // song.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        allowDefaultRing();
        allowSound("/sdcard/Music/song.mp3");
        AlarmClockEditActivity edit = start(AlarmClockEditActivity.class, new Intent());
        click(edit, R.id.ring);
        // The request is kept so the result can later be handed back to the edit screen for that
        // same request.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        RingSelectActivity choice = startNext(RingSelectActivity.class);
        AudioPlayer player = AudioPlayer.getInstance(app());

        pickRing(fragment(choice, SystemRingFragment.class), 0);
        assertTrue(player.isPlaying());
        ((ViewGroup) choice.findViewById(R.id.tabstrip)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) choice.findViewById(R.id.fragment_ring_select_sort)).getCurrentItem());
        LocalMusicFragment local = fragment(choice, LocalMusicFragment.class);
        pickRing(local, 0);
        assertTrue(player.isPlaying());
        ListView rows = local.getListView();
        // A ListView creates no child views until it is laid out, so it is laid out here before
        // the first row's selected state is read.
        rows.layout(0, 0, 720, 1000);
        assertTrue(rows.getChildAt(0).findViewById(R.id.ring_name).isSelected());
        click(choice, R.id.back);

        Intent result = shadowOf(choice).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The returned name is the file name without its extension.
        assertEquals("song", result.getStringExtra(RingSelectActivity.RING_NAME));
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("song", text(edit.getWindow().getDecorView(), R.id.ring_name));
        click(edit, R.id.submit);
        AlarmClock added = AlarmClockManager.sharedIntance().getAll().get(0);
        assertEquals("song", added.getRingName());
        assertEquals("/sdcard/Music/song.mp3", added.getRingUrl());
        // The ring pager records which page the ring came from: 1, the local music page.
        assertEquals(1, added.getRingPager());
    }

    /**
     * Starts the screen, then recreates it as a rotation would.
     */
    private <T extends Activity> T recreated(Class<T> type) {
        // After recreate, the controller holds the new instance, which is returned so later steps
        // act on the rebuilt screen.
        ActivityController<T> controller = startController(type, new Intent());
        controller.recreate();
        idle();
        return controller.get();
    }

    @Test
    public void theRingChoiceKeepsWorkingAfterItsScreenIsRecreated() {
        RingSelectActivity choice = recreated(RingSelectActivity.class);
        AudioPlayer player = AudioPlayer.getInstance(app());
        player.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // A volume key pressed on the screen keeps the user's volume for the chosen ring.
        choice.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Row 1 of the system page is the no-ring choice, as the returned name shows, and picking
        // it keeps the volume at 2.
        pickRing(fragment(choice, SystemRingFragment.class), 1);
        assertEquals(2, player.getSystemVolume());
        click(choice, R.id.back);
        assertEquals(app().getString(R.string.no_ring), shadowOf(choice).getResultIntent().getStringExtra(RingSelectActivity.RING_NAME));
    }

    @Test
    public void theWallpaperChoiceKeepsWorkingAfterItsScreenIsRecreated() {
        SettingWallpagerActivity wallpapers = recreated(SettingWallpagerActivity.class);
        WallpagerManager manager = WallpagerManager.shareIntance();
        ((ViewPager) wallpapers.findViewById(R.id.view_pager)).setCurrentItem(manager.indexOf(manager.getWallpagerByName("bg2")));
        click(wallpapers, R.id.submit);
        assertEquals("bg2", manager.getCurrentWallpager().getName());
    }

    @Test
    public void theManagersHearOnlyThisAppAndTakeUpAWallpaperChosenInItsOtherProcess() {
        startMain();
        int managerReceivers = 0;
        // Every receiver that listens for the alarm-add or wallpaper-change action must be
        // registered as not exported, and exactly two such receivers exist.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(AlarmClockManager.ALARM_CLOCK_ADD) || receiver.intentFilter.hasAction(WallpagerManager.WALLPAGER_CHANGE_ACTION)) {
                assertTrue((receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                managerReceivers++;
            }
        }
        assertEquals(2, managerReceivers);

        // commit writes synchronously, so the name is in place before the broadcast makes the
        // manager reread it, as a change from another process would.
        SharedPreferencesHelper.getUseSttingSharedPreferences(app()).edit().putString("use_setting_wallpage_name", "bg3").commit();
        app().sendBroadcast(new Intent(WallpagerManager.WALLPAGER_CHANGE_ACTION));
        idle();
        assertEquals("bg3", WallpagerManager.shareIntance().getCurrentWallpager().getName());
    }

    @Test
    public void settingsKeepTheNapLengthAndChangeTheWallpaperOfOpenScreens() {
        AlarmClockMainActivity main = startMain();
        click(main, R.id.setting);
        ActivityController<SettingActivity> settings = startController(SettingActivity.class, nextStartedActivity());
        View screen = settings.get().getWindow().getDecorView();
        // The nap starts at 5 minutes, and one plus step adds a minute, stored as 360,000 ms.
        assertEquals("5min", text(screen, R.id.time));
        click(settings.get(), R.id.add);
        assertEquals("6min", text(screen, R.id.time));
        assertEquals(6 * 60 * 1000, SharedPreferencesHelper.getUseSttingSharedPreferences(app()).getInt("use_setting_nap", 0));

        click(settings.get(), R.id.wallpager_name_ly);
        SettingWallpagerActivity wallpapers = startNext(SettingWallpagerActivity.class);
        WallpagerManager manager = WallpagerManager.shareIntance();
        ViewPager pager = (ViewPager) wallpapers.findViewById(R.id.view_pager);
        // The wallpaper pager opens on the default wallpaper.
        assertEquals(manager.indexOf(manager.getDefaultWallpager()), pager.getCurrentItem());
        pager.setCurrentItem(manager.indexOf(manager.getWallpagerByName("bg2")));
        click(wallpapers, R.id.submit);

        assertEquals("bg2", manager.getCurrentWallpager().getName());
        // The main screen, still open, switches its background drawable to the bg2 image.
        Drawable background = main.findViewById(R.id.fragment_containers).getBackground();
        assertEquals(R.mipmap.bg2, shadowOf(background).getCreatedFromResId());
        // Pausing and resuming the settings screen refreshes its wallpaper name.
        settings.pause().resume();
        assertEquals("bg2", text(screen, R.id.wallpager_name));
        assertEquals("bg2", SharedPreferencesHelper.getUseSttingSharedPreferences(app()).getString("use_setting_wallpage_name", null));
    }
}
