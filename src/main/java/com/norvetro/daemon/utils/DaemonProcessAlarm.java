/*
 * Hands out the CustomAlarm that CustomAlarmManager returns for the module name "daemon".
 */
package com.norvetro.daemon.utils;

import android.content.Context;

/**
 * The keep-alive library's own CustomAlarm.
 */
public class DaemonProcessAlarm {

    private static final String MODULE_NAME = "daemon";

    public static CustomAlarm getAlarm(Context context) {
        return CustomAlarmManager.getInstance(context).getAlarm(MODULE_NAME);
    }
}
