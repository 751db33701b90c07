/*
 * Switches the app's debug and error logging with one public static flag that any code in the
 * process can set. The flag starts false, so d and e discard their messages until someone turns it
 * on.
 */
package com.snail.utilsdk;

import android.util.Log;

/**
 * App log: writes through android.util.Log only while sIsLog is true.
 */
public class LogUtil {

    private static final String TAG = "iClock";

    public static boolean sIsLog = false;

    public static boolean isLog() {
        return sIsLog;
    }

    public static void d(String msg) {
        if (sIsLog) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sIsLog) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (sIsLog) {
            Log.e(TAG, msg, throwable);
        }
    }
}
