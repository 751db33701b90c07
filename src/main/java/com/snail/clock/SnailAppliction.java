/*
 * Sets up the application object for two of its processes. Before onCreate, attachBaseContext
 * hands DaemonAPI a configuration that pairs the main process with MainProcessService and
 * MainProcessReceiver, and the ":iClock" process with AlarmClockService and ClockProcessReceiver.
 * onCreate then keeps a static reference to the application and turns logging off. Only in those
 * two processes does it initialise statistics, the database and the alarm, wake-up record and
 * wallpaper managers, and start AlarmClockService. The ":iClock" name in onCreate must match the
 * one given to DaemonAPI.
 */
package com.snail.clock;

import android.app.Application;
import android.content.Context;

import com.norvetro.daemon.DaemonAPI;
import com.norvetro.daemon.DaemonConfigurations;
import com.snail.clock.db.DBHelper;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.manager.WakeupRecordManager;
import com.snail.clock.manager.WallpagerManager;
import com.snail.clock.receiver.ClockProcessReceiver;
import com.snail.clock.receiver.MainProcessReceiver;
import com.snail.clock.service.AlarmClockService;
import com.snail.clock.service.MainProcessService;
import com.snail.clock.utils.ProcessUtil;
import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.LogUtil;

public class SnailAppliction extends Application {

    /**
     * Static handle to the application object, assigned first in onCreate so other code can reach
     * a Context.
     */
    public static SnailAppliction applictionContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applictionContext = this;
        LogUtil.sIsLog = false;
        // Any other process runs the same onCreate but skips all of this set-up, so it gets no
        // database or managers.
        if (ProcessUtil.isMainProcess(this) || ProcessUtil.isProcess(this,getPackageName() + ":iClock")) {
            SnailStaticsAPI.init(this);
            SnailStaticsAPI.sharedInstance().registerSuperProperty("channel", "test003");
            DBHelper.init(this);
            AlarmClockManager.initIntance(this, true);
            WakeupRecordManager.initIntance(this);
            WallpagerManager.intIntance(this);
            // Started last, after DBHelper and the managers are ready in this process.
            AlarmClockService.startService(this);
        }
    }

    /**
     * Runs before onCreate, so DaemonAPI is configured before any managers exist. init is called
     * with the configurations before onAttachBaseContext is given the base context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonAPI.getInstance().setDebugMode();
        DaemonAPI.getInstance().init(createDaemonConfigurations());
        DaemonAPI.getInstance().onAttachBaseContext(base);
    }

    /**
     * Both entries use the package name as the base of their process names, and the second adds
     * ":iClock", the same suffix that onCreate checks.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                getPackageName(),
                MainProcessService.class.getCanonicalName(),
                MainProcessReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                getPackageName() + ":iClock",
                AlarmClockService.class.getCanonicalName(),
                ClockProcessReceiver.class.getCanonicalName());
        DaemonConfigurations configs = new DaemonConfigurations(configuration1, configuration2);
        return configs;
    }
}
