/*
 * Application that starts the daemon library in attachBaseContext, which runs earlier than
 * onCreate, with two process configurations. Each configuration pairs a process name with a
 * service class and a receiver class given by canonical name. The first is the default process,
 * whose name is the package name, and the second is a process named package:process2.
 */
package com.norvetro.daemon.test;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.norvetro.daemon.DaemonAPI;
import com.norvetro.daemon.DaemonConfigurations;
import com.norvetro.daemon.utils.CustomAlarm;
import com.norvetro.daemon.utils.DaemonProcessAlarm;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Debug mode is set first, then init stores the configurations, and only after that does
        // onAttachBaseContext receive the base context.
        DaemonAPI.getInstance().setDebugMode();
        DaemonAPI.getInstance().init(createDaemonConfigurations());
        DaemonAPI.getInstance().onAttachBaseContext(base);
    }

    private void test() {
        // test alarm
        if (DaemonAPI.getInstance().getProcessName().equals("com.jiubang.commerce.godaemon.demo")) {
            DaemonProcessAlarm.getAlarm(this).alarmOneTime(-123, 20000L, true, new CustomAlarm.OnAlarmListener() {
                @Override
                public void onAlarm(int alarmId) {
                    int i = 0;
                    Log.i("daemonlog", "" + 3 / i);
                }
            });
        }
    }

    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                getPackageName(),
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                 getPackageName() + ":process2",
                 Service2.class.getCanonicalName(),
                 Receiver2.class.getCanonicalName());
        DaemonConfigurations configs = new DaemonConfigurations(configuration1, configuration2);
        return configs;
    }

}
