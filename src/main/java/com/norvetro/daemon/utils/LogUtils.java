package com.norvetro.daemon.utils;

import android.util.Log;

/**
 * The keep-alive library's log: writes only while sIsLog is true.
 */
public class LogUtils {

    /**
     * Off by default; as a static field it is set per process.
     */
    public static boolean sIsLog = false;

    public static void d(String tag, String msg) {
        if (sIsLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (sIsLog) {
            Log.w(tag, msg, throwable);
        }
    }
}
